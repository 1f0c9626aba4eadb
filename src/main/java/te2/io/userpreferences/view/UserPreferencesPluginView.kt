/*
 * Shows a user's preferences as a vertical list, as an empty state with an add-preferences button,
 * or as a loading panel, switching between these three sibling views. When attached it takes its
 * context as a FragmentActivity, gets the activity-scoped view model and observes the activity
 * lifecycle; when detached it drops both. Each resume makes the view visible and shows the loading
 * panel if a view model is held. setUserPreferences stores the list and picks the panel, and
 * setupViews rebuilds the adapter from that stored list on every attach.
 */
package te2.io.userpreferences.view

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renvodex.te2.core.model.userpreferences.UserPreference
import io.te2.usercore.UserPreferencesAccountPlugin
import java.util.Locale
import te2.io.userpreferences.R
import te2.io.userpreferences.adapter.UserPreferencesAdapter
import te2.io.userpreferences.viewmodel.UserPreferencesPluginViewModel

class UserPreferencesPluginView : ConstraintLayout, UserPreferencesAccountPlugin {

    private var adapter: UserPreferencesAdapter? = null

    private var userPreferencesPluginViewModel: UserPreferencesPluginViewModel? = null
    private var activityLifecycle: Lifecycle? = null

    /**
     * Only ON_RESUME is handled. The observer is added on attach, and if the activity is already
     * resumed the lifecycle delivers ON_RESUME to it right away.
     */
    private val lifecycleObserver = object : LifecycleEventObserver {
        override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
            when (event) {
                Lifecycle.Event.ON_RESUME -> {
                    this@UserPreferencesPluginView.visibility = View.VISIBLE
                    if (userPreferencesPluginViewModel != null) {
                        showLoading()
                    }
                }
                else -> {
                    //nothing
                }
            }
        }
    }
    /**
     * Holds the last list given to setUserPreferences, so that setupViews can render it again when
     * the view is re-attached.
     */
    private var userPreferencesList: List<UserPreference>? = null

    /**
     * The view starts GONE and is made visible only by the lifecycle observer's ON_RESUME.
     */
    constructor(context: Context) : super(context) {
        visibility = View.GONE
    }

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        visibility = View.GONE
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        Log.d(TAG, "onAttachedToWindow()")
        // Needs the context to be a FragmentActivity, since the cast throws otherwise. The view
        // model comes from that activity's store, so it is shared with anything else that asks the
        // same activity for it.
        context?.let {
            val activity = it as FragmentActivity
            userPreferencesPluginViewModel =
                ViewModelProviders.of(activity).get(UserPreferencesPluginViewModel::class.java)
            // Kept so that detach removes the observer from the same lifecycle it was added to.
            activityLifecycle = activity.lifecycle
            activityLifecycle?.addObserver(lifecycleObserver)
        }
        setupViews()
    }

    override fun onDetachedFromWindow() {
        // With the view model nulled, the safe calls in the click and adapter callbacks do nothing
        // once the view is detached.
        activityLifecycle?.removeObserver(lifecycleObserver)
        activityLifecycle = null
        userPreferencesPluginViewModel = null
        super.onDetachedFromWindow()
        Log.d(TAG, "onDetachedFromWindow()")
    }

    private fun setupViews() {
        findViewById<View>(R.id.no_preferences_view)
            .findViewById<View>(R.id.no_preferences_add_preferences)
            .setOnClickListener {
                userPreferencesPluginViewModel?.launchPreferencesActivity(context)
            }
        // A new adapter is made on every attach, and a row click passes its item to the view
        // model.
        adapter = UserPreferencesAdapter {
            userPreferencesPluginViewModel?.launchEditPreferenceFragment(it)
        }
        // Same rule as setUserPreferences: values ["None","none"] lowercase to "none" and give the
        // empty view, while ["None","weekly"] shows the list. A null preferenceValue never equals
        // "none", so it counts as a real value.
        if (userPreferencesList?.isNotEmpty() == true &&
                userPreferencesList?.all { it.preferenceValue?.toLowerCase(Locale.getDefault()) == "none" } == false
        ) {
            adapter?.setData(userPreferencesList!!)

            showPreferencesView()
            findViewById<RecyclerView>(R.id.user_preferences_recycler_view).visibility = View.VISIBLE
        } else {
            showNoPreferencesView()
        }
        // The layout manager and adapter are set on every attach, after the data has been loaded
        // into the new adapter.
        findViewById<RecyclerView>(R.id.user_preferences_recycler_view).layoutManager =
            LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(R.id.user_preferences_recycler_view).adapter = adapter
    }

    private fun showLoading() {
        findViewById<View>(R.id.preferences_view).visibility = View.GONE
        findViewById<View>(R.id.no_preferences_view).visibility = View.GONE
        findViewById<FrameLayout>(R.id.loading_View).visibility = View.VISIBLE
    }

    private fun showPreferencesView() {
        findViewById<View>(R.id.no_preferences_view).visibility = View.GONE
        findViewById<View>(R.id.preferences_view).visibility = View.VISIBLE
        findViewById<FrameLayout>(R.id.loading_View).visibility = View.GONE
    }

    private fun showNoPreferencesView() {
        findViewById<View>(R.id.preferences_view).visibility = View.GONE
        findViewById<FrameLayout>(R.id.loading_View).visibility = View.GONE
        findViewById<View>(R.id.no_preferences_view).visibility = View.VISIBLE
    }

    /**
     * @param userPreferencesList [List]<[UserPreference]> to show. The empty view is shown instead
     * when the list is empty or every preference is set to "none".
     */
    override fun setUserPreferences(userPreferencesList: List<UserPreference>) {
        Log.d(TAG, "userPreferencesObserver got userPreferences size = ${userPreferencesList.size}")
        this.userPreferencesList = userPreferencesList
        // all() is true for an empty list, but the isNotEmpty check below sends an empty list to
        // the empty view either way.
        val allPreferencesSetToNone =
            userPreferencesList.let { it.all { preference -> preference.preferenceValue?.toLowerCase(Locale.getDefault()) == "none" } }
        Log.d(TAG, "userPreferencesObserver allPreferencesSetToNone = $allPreferencesSetToNone")
        if (userPreferencesList.isNotEmpty() && allPreferencesSetToNone == false) {
            Log.d(TAG, "userPreferencesObserver showing Prefs View")
            // If this runs before attach, the adapter is still null, so only the stored list takes
            // effect and setupViews renders it later.
            adapter?.setData(userPreferencesList)
            showPreferencesView()
        } else {
            Log.d(TAG, "userPreferencesObserver showing No Prefs")
            showNoPreferencesView()
        }
    }

    companion object {
        private const val TAG = "UserPreferencesPluginV"
    }
}
