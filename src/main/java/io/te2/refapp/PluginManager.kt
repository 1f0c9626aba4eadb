package io.te2.refapp

import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.renvodex.android.te2.user.plugin.AccountPluginItem
import com.renvodex.android.te2.user.plugin.AccountPluginSection
import com.renvodex.te2.core.auth.AuthManager
import com.renvodex.te2.core.model.User
import com.renvodex.te2.core.model.userpreferences.UserPreference
import io.te2.defaults.BaseApplication
import io.te2.defaults.BaseNavigationActivity
import io.te2.qsmart.FastTrackPluginViewModel
import io.te2.qsmart.FastTrackRepository
import io.te2.refapp.multivenue.MultiVenueHomeActivity
import io.te2.refapp.remote_config.RemoteConfigRepository
import io.te2.refapp.user.AppWearLynxManager
import io.te2.tickets.TicketsViewModel
import io.te2.usercore.PluginListener
import io.te2.usercore.PreferencesPluginListener
import java.lang.ref.WeakReference
import te2.io.commerce.CommerceRepository
import te2.io.userpreferences.view.UserPreferencesPluginView
import te2.io.userpreferences.viewmodel.UserPreferencesPluginViewModel

class PluginManager(
    val app: BaseApplication?,
    private var myToolsPlugins: MutableList<AccountPluginItem>?,
    val authManager: AuthManager?
) {

  companion object {
    private const val TAG = "PluginManager"
  }

  var ticketsViewModel: TicketsViewModel? = null
    private set
  private var fastTrackPluginViewModel: FastTrackPluginViewModel? = null
  var userPreferencesPluginViewModel: UserPreferencesPluginViewModel? = null
    private set

  private val venueLevelUserPluginSections = mutableListOf<AccountPluginSection>()
  private val brandLevelUserPluginSections = mutableListOf<AccountPluginSection>()

  /**
   * MultiVenueHomeActivity gets the brand-level list. Every other activity, and a null app, gets
   * the venue-level list.
   */
  fun getUserPluginSections(): MutableList<AccountPluginSection> =
      if (app?.currentActivity is MultiVenueHomeActivity) brandLevelUserPluginSections else venueLevelUserPluginSections

  /**
   * Both lists are cleared first, so calling this again rebuilds them without duplicate sections.
   * The order of the add calls below sets the section order: stats card, tickets, fast track,
   * preferences, tools, order history.
   */
  fun setUpUserModuleAccountOverviewFragmentPlugin() {
    venueLevelUserPluginSections.clear()
    brandLevelUserPluginSections.clear()
    if (BaseApplication.getInstance().defaultsModuleConfig.showUserAccountWLSeasonStatsCard) showSeasonSummaryStatsCard()
    if (RemoteConfigRepository.isTicketingEnabled()) addTicketPlugIn()
    if (RemoteConfigRepository.isFastTrackEnabled()) addFastTrackPlugin()
    // This is null when authManager is null. The == true checks treat null as signed out.
    val userSignedIn = authManager?.isUserSignedIn
    val userPreferencesEnabled = RemoteConfigRepository.isUserPreferencesEnabled()
    Log.d(TAG, "user pref enabled = $userPreferencesEnabled, signed in = $userSignedIn")
    if (userPreferencesEnabled && userSignedIn == true) addPreferencesPlugIn()
    addMyToolsSection()
    if (userSignedIn == true && RemoteConfigRepository.isOrderHistoryEnabled()) addOrderHistoryPlugin()
    // Each add step also refreshes. This final refresh covers the case where nothing was added
    // after the lists were cleared.
    app?.refreshPluginList()
  }

  /**
   * Add the "My Tools" section, built from the tool plugin items that should be shown
   */
  private fun addMyToolsSection() {
    if (myToolsPlugins == null) myToolsPlugins = mutableListOf()
    // My Tools items are filtered by shouldShow() once, here. An item hidden at this point stays
    // out until the next rebuild. With no items at all, no section is added.
    if (myToolsPlugins.isNullOrEmpty().not()) {
      val section =
          AccountPluginSection(
              app?.getString(R.string.tools),
              null,
              myToolsPlugins!!.filter { it.pluginListener?.shouldShow() == true }
          )
      // The same section object is shared by both lists.
      venueLevelUserPluginSections.add(section)
      brandLevelUserPluginSections.add(section)
    }
    app?.refreshPluginList()
  }

  private fun addPreferencesPlugIn() {
    val pluginItem =
        AccountPluginItem(
            R.layout.user_preferences_plugin_view,
            object : PreferencesPluginListener() {
              // The last preferences received are cached so a view that becomes visible later
              // still gets them. The weak reference stops this listener from keeping that view
              // alive.
              var userPreferencesList: List<UserPreference> = emptyList()
              var userPreferencesPluginViewWeakRef: WeakReference<UserPreferencesPluginView> =
                  WeakReference<UserPreferencesPluginView>(null)

              override fun setUserPreferences(userPreferences: List<UserPreference>?) {
                // Null preferences are stored as an empty list.
                this.userPreferencesList = userPreferences ?: emptyList()
                userPreferencesPluginViewWeakRef.get()?.setUserPreferences(userPreferencesList)
              }

              override fun onVisible(view: View, user: User?) {
                setUserPreferencesPluginViewModel()
                if (view is UserPreferencesPluginView) {
                  userPreferencesPluginViewWeakRef =
                      WeakReference<UserPreferencesPluginView>(view)
                  userPreferencesPluginViewWeakRef.get()?.setUserPreferences(userPreferencesList)
                }
              }
            }
        )
    val section =
        AccountPluginSection(
            app?.getString(R.string.preferences),
            object : PluginListener() {
              override fun onVisible(view: View, user: User?) {
                setUserPreferencesPluginViewModel()
              }

              // The view model is re-resolved first so the brand-level flag matches the current
              // activity before it is read. With no view model, both empty checks compare null to
              // false, so the section is hidden.
              override fun shouldShow(): Boolean {
                setUserPreferencesPluginViewModel()
                return when {
                  userPreferencesPluginViewModel?.isBrandLevelPreferences() == true ->
                      userPreferencesPluginViewModel?.isCustomerUserPreferencesAPICallEmpty() == false &&
                          authManager?.isUserSignedIn == true
                  else ->
                      userPreferencesPluginViewModel?.isVenueUserPreferencesAPICallEmpty() == false &&
                          authManager?.isUserSignedIn == true
                }
              }

              override fun shouldShow(user: User?) = false
            },
            listOf(pluginItem)
        )
    venueLevelUserPluginSections.add(section)
    brandLevelUserPluginSections.add(section)
    app?.refreshPluginList()
  }

  /**
   * Under BaseNavigationActivity the brand flag is set false, and under MultiVenueHomeActivity it
   * is set true. Any other activity, or a MultiVenueHomeActivity without a view model, keeps the
   * previous one.
   */
  private fun setUserPreferencesPluginViewModel() {
    userPreferencesPluginViewModel =
        when (val currentActivity = app?.currentActivity) {
          is BaseNavigationActivity ->
              currentActivity.userPreferencesPluginViewModel.apply {
                this?.setBrandLevelPreferences(false)
              }
          is MultiVenueHomeActivity ->
              currentActivity.userPreferencesPluginViewModel?.apply {
                this?.setBrandLevelPreferences(true)
              } ?: userPreferencesPluginViewModel
          else -> userPreferencesPluginViewModel
        }
  }

  private fun addTicketPlugIn() {
    val pluginItem =
        AccountPluginItem(
            R.layout.ticket_plugin_view,
            object : PluginListener() {
              override fun onVisible(view: View, user: User?) {
                // The item is made visible only when a BaseNavigationActivity has a tickets view
                // model. Otherwise its visibility is left as inflated.
                app?.currentActivity?.let {
                  when (it) {
                    is BaseNavigationActivity ->
                        if (it.ticketsViewModel != null) {
                          view.visibility = View.VISIBLE
                          ticketsViewModel = it.ticketsViewModel
                        }
                  }
                }
              }

              override fun shouldShow(user: User?): Boolean = user != null
            }
        )
    val section =
        AccountPluginSection(
            null,
            object : PluginListener() {
              override fun onVisible(view: View, user: User?) {
                super.onVisible(view, user)
                app?.currentActivity?.let {
                  // A null view model from either known activity replaces the stored one with
                  // null. Other activities keep the stored one.
                  ticketsViewModel =
                      when (it) {
                        is BaseNavigationActivity ->
                            it.ticketsViewModel?.apply { setIsComingFromBrandLevelTickets(false) }
                        is MultiVenueHomeActivity ->
                            it.ticketingViewModel?.apply { setIsComingFromBrandLevelTickets(true) }
                        else -> ticketsViewModel
                      }
                }
                // Hides the section title row for this section.
                view.findViewById<View>(R.id.selection_title_text_view)?.visibility =
                    View.GONE
              }

              override fun shouldShow(user: User?): Boolean = user != null
            },
            listOf(pluginItem)
        )
    brandLevelUserPluginSections.add(section)
    venueLevelUserPluginSections.add(section)
    app?.refreshPluginList()
  }

  private fun addFastTrackPlugin() {
    val pluginItem =
        AccountPluginItem(
            R.layout.fast_track_plugin_view,
            object : PluginListener() {
              override fun onVisible(view: View, user: User?) {
                setFastTrackPluginViewModel()
              }

              // Sign-in and the fast-track flag are checked each time visibility is asked, not
              // only when the list is built.
              override fun shouldShow(user: User?): Boolean =
                  if (FastTrackRepository.isBrandLevelPlugin()) {
                    authManager?.isUserSignedIn == true &&
                        RemoteConfigRepository.isFastTrackEnabled()
                  } else {
                    RemoteConfigRepository.isFastTrackEnabled() && authManager?.isUserSignedIn == true
                  }
            }
        )
    val section =
        AccountPluginSection(
            null,
            object : PluginListener() {
              override fun onVisible(view: View, user: User?) {
                super.onVisible(view, user)
                setFastTrackPluginViewModel()
                view.findViewById<View>(R.id.selection_title_text_view)?.visibility =
                    View.GONE
              }

              override fun shouldShow(user: User?) =
                  if (FastTrackRepository.isBrandLevelPlugin()) {
                    authManager?.isUserSignedIn == true && RemoteConfigRepository.isFastTrackEnabled()
                  } else {
                    RemoteConfigRepository.isFastTrackEnabled() && authManager?.isUserSignedIn == true
                  }
            },
            listOf(pluginItem)
        )
    brandLevelUserPluginSections.add(section)
    venueLevelUserPluginSections.add(section)
    app?.refreshPluginList()
  }

  /**
   * Falls back to the previously stored view model when the current activity has none.
   */
  private fun setFastTrackPluginViewModel() {
    fastTrackPluginViewModel =
        when (val currentActivity = app?.currentActivity) {
          is BaseNavigationActivity ->
              currentActivity.fastTrackPluginViewModel ?: fastTrackPluginViewModel
          is MultiVenueHomeActivity ->
              currentActivity.fastTrackPluginViewModel ?: fastTrackPluginViewModel
          else -> fastTrackPluginViewModel
        }
  }

  private fun addOrderHistoryPlugin() {
    val pluginItem =
        AccountPluginItem(R.layout.order_history_plugin_view, object : PluginListener() {})
    val section =
        AccountPluginSection(
            app?.getString(R.string.order_history),
            object : PluginListener() {
              // Shown only to a signed-in user whose order history list is not empty. This is
              // rechecked on each query.
              override fun shouldShow() =
                  authManager?.isUserSignedIn == true && !CommerceRepository.isOrderHistoryListEmpty()

              override fun shouldShow(user: User?) = false
            },
            listOf(pluginItem)
        )
    venueLevelUserPluginSections.add(section)
    brandLevelUserPluginSections.add(section)
    app?.refreshPluginList()
  }

  private fun showSeasonSummaryStatsCard() {
    val pluginItem =
        AccountPluginItem(
            R.layout.user_account_wearlynx_live_map_and_stats_card,
            object : PluginListener() {
              override fun onVisible(view: View, user: User?) {
                // This is a var so the click handler below sees the state after tracking is
                // stopped from the dialog.
                var trackingOn = AppWearLynxManager.isTrackingOn()
                if (trackingOn) {
                  view
                      .findViewById<Button>(R.id.user_account_wl_start_tracking_button)
                      .text = view.context.getString(R.string.user_account_wl_live_map_stats_start_tracking_button_stop)
                } else {
                  view
                      .findViewById<Button>(R.id.user_account_wl_start_tracking_button)
                      .text = view.context.getString(R.string.user_account_wl_live_map_stats_start_tracking_button)
                }
                view
                    .findViewById<TextView>(R.id.user_account_wl_live_map_days_value)
                    .text = AppWearLynxManager.getWLSeasonStatsData()?.days.toString()
                view
                    .findViewById<TextView>(R.id.user_account_wl_live_map_runs_value)
                    .text = AppWearLynxManager.getWLSeasonStatsData()?.runs.toString()
                view
                    .findViewById<TextView>(R.id.user_account_wl_live_map_vert_value)
                    .text = AppWearLynxManager.getWLSeasonStatsData()?.vert.toString()
                view
                    .findViewById<Button>(R.id.user_account_wl_start_tracking_button)
                    .setOnClickListener {
                      if (trackingOn) {
                        // Ask the user to confirm ending the day before tracking is stopped
                        (view.context as NavigationActivity).showLiveMapAndTracking(false)
                        AlertDialog.Builder(view.context)
                            .setTitle(R.string.user_account_wl_alert_dialogue_title_end_your_day)
                            .setMessage(R.string.user_account_wl_alert_dialogue_subtitle_do_you_really_want)
                            .setPositiveButton(R.string.ok) { _, _ ->
                              AppWearLynxManager.stopTracking()
                              // Re-read after stopping so the next click takes the start path.
                              trackingOn = AppWearLynxManager.isTrackingOn()
                              view
                                  .findViewById<Button>(R.id.user_account_wl_start_tracking_button)
                                  .text = view.context.getString(R.string.user_account_wl_live_map_stats_start_tracking_button)
                            }
                            .setNegativeButton(R.string.cancel, null)
                            .show()
                      } else {
                        (view.context as NavigationActivity).showLiveMapAndTracking(true)
                      }
                    }
                view
                    .findViewById<Button>(R.id.user_account_wl_my_stats_button)
                    .setOnClickListener {
                      // The view context must be an AppCompatActivity, or this cast throws.
                      AppWearLynxManager.navigateToWLMyStatsActivity(
                          view.context as AppCompatActivity
                      )
                    }
              }
            }
        )
    val section =
        AccountPluginSection(
            app?.getString(R.string.user_account_wl_live_map_and_stats_topmost_title),
            object : PluginListener() {
              // The config flag is checked again here, as well as when the card is added.
              override fun shouldShow() =
                  authManager?.isUserSignedIn == true &&
                      BaseApplication
                          .getInstance()
                          .defaultsModuleConfig
                          .showUserAccountWLSeasonStatsCard

              override fun shouldShow(user: User?) = false
            },
            listOf(pluginItem)
        )
    // The season stats card goes only into the venue-level list, so it never appears while
    // MultiVenueHomeActivity is current.
    venueLevelUserPluginSections.add(section)
    app?.refreshPluginList()
  }
}
