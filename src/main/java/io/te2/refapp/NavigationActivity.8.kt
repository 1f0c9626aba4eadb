package io.te2.refapp

import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.renvodex.te2.core.carfinder.CarFinderListener
import io.te2.defaults.BaseApplication
import io.te2.defaults.BaseNavigationActivity
import io.te2.refapp.analytics.HomeNavigationAnalytics
import io.te2.refapp.user.AppWearLynxManager
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.coroutines.CoroutineScope

class NavigationActivity : BaseNavigationActivity(), NavigationListener, CarFinderListener, CoroutineScope,
        AppWearLynxManager.WearLynxModuleAppRepositoryBridge {

    var toolbarDelegate: BaseNavigationActivity.ToolBarDelegate? = null

    /**
     * Binds every events2ViewModel stream to this activity's lifecycle, so LiveData drops the
     * observers when the activity is destroyed. Each call adds a fresh set of observer lambdas, so
     * calling it twice for one activity sends every report twice.
     */
    private fun observeEvents2ViewModel() {
            events2ViewModel.apply {

                // This reads with peekContent, not getContentIfNotHandled as most observers below
                // do. LiveData hands the latest value to an observer that becomes active again, so
                // the same filter can be reported more than once.
                onEventFilterSelectedLiveData.observe(this@NavigationActivity) { event ->

                    // Filter index: 0 = today, 1 = trending, 2 = day selection
                    when (event?.peekContent()) {
                        0 -> {
                            BaseApplication.getInstance().googleAnalytics.eventsFilterApplied("Today")
                            HomeNavigationAnalytics.sendHomeAnalyticsItem(this@NavigationActivity,
                                    HomeNavigationAnalytics.HomeNavigationAnalyticsItem.EventList, selectedVenueId, isUserInVenue(), "")

                        }
                        1 -> {
                            BaseApplication.getInstance().googleAnalytics.eventsFilterApplied("Trending")
                            HomeNavigationAnalytics.sendHomeAnalyticsItem(this@NavigationActivity,
                                    HomeNavigationAnalytics.HomeNavigationAnalyticsItem.EventListTrending, selectedVenueId, isUserInVenue(), "")
                        }

                        2 -> {
                            BaseApplication.getInstance().googleAnalytics.eventsFilterApplied("Day Selection")
                            HomeNavigationAnalytics.sendHomeAnalyticsItem(this@NavigationActivity,
                                    HomeNavigationAnalytics.HomeNavigationAnalyticsItem.EventCal, selectedVenueId, isUserInVenue(), "")
                        }
                    }
                }

                reportEventItemClickedLiveData.observe(this@NavigationActivity) { event ->

                    event?.getContentIfNotHandled()?.let{

                        googleAnalytics.todayEventTapped(it)

                    }
                }

                reportSelectedDateEventItemClickedLiveData.observe(this@NavigationActivity) { event ->

                    event?.getContentIfNotHandled()?.let{

                        googleAnalytics.selectedDateEventTapped(it)

                    }
                }

                reportNoEventsForSelectedDateLiveData.observe(this@NavigationActivity) { event ->

                    event?.getContentIfNotHandled()?.let{

                        googleAnalytics.selectedDateNoEventToShow(it)

                    }
                }

                reportSelectedDateLoadingFailedLiveData.observe(this@NavigationActivity) { event ->

                    event?.getContentIfNotHandled()?.let{

                        googleAnalytics.selectedDateLoadingFailed(it)

                    }
                }

                reportNoEventsForTodayLiveData.observe(this@NavigationActivity) { event ->

                    event?.getContentIfNotHandled()?.let{

                        // Only a true value is reported. A false value is still consumed and sends
                        // nothing.
                        if (it)
                            googleAnalytics.todayNoEventToShow()

                    }
                }

                onReportTrendingEventItemClicked.observe(this@NavigationActivity) { event ->

                    event?.getContentIfNotHandled()?.let{

                        googleAnalytics.trendingEventTapped(it)

                    }
                }

                onReportNoTrendingEventsShown.observe(this@NavigationActivity) { event ->

                    event?.getContentIfNotHandled()?.let{

                        // Only a true value is reported. A false value is still consumed and sends
                        // nothing.
                        if (it)
                            googleAnalytics.trendingEventsNotShown()

                    }
                }


                selectedCalendarDate.observe(this@NavigationActivity) { event ->

                    event?.peekContent()?.let {

                         // Locale.US keeps the digits and pattern fixed whatever the device locale
                         // is. Month comes first and is zero-padded, so the fifth of March formats
                         // as 03/05 followed by the four-digit year. A new SimpleDateFormat is
                         // built per call because instances are not thread-safe.
                         googleAnalytics.calendarSelectedDate(SimpleDateFormat("MM/dd/yyyy", Locale.US).format(it))

                     }
                }

                // Any non-null content hides the toolbar. Because it is peeked, a value handed
                // back on reactivation hides it again.
                onEventSelectedLiveData.observe(this@NavigationActivity) { event ->

                    event?.peekContent()?.let{
                        hideAppToolbarInActivity()
                    }

                }

                onSelectedDateEventSelectedLiveData.observe(this@NavigationActivity) { event ->

                    event?.peekContent()?.let {
                        hideAppToolbarInActivity()
                    }
                }

                onEventSelectedFromActivityLiveData.observe(this@NavigationActivity) { event ->

                    event?.peekContent()?.let{
                        // The activity-level selection both shows the events screen and hides the
                        // toolbar. The fragment-level selections above only hide it.
                        showEvents(it)
                        hideAppToolbarInActivity()
                    }
                }

                onEventDetailsPageViewedLiveData.observe(this@NavigationActivity) { event ->

                    event?.getContentIfNotHandled()?.let{
                        BaseApplication.getInstance().googleAnalytics.eventDetailsPageViewed(it.title)
                    }

                }

                onFeaturedEventTappedLiveData.observe(this@NavigationActivity) { event ->

                    event?.getContentIfNotHandled()?.let{
                        BaseApplication.getInstance().googleAnalytics.featuredEventTapped(it)
                    }
                }

                isFeaturedEventShownLiveData().observe(this@NavigationActivity) { event ->

                    event?.getContentIfNotHandled()?.let{
                        BaseApplication.getInstance().googleAnalytics.isFeatureEventPresent(it)
                    }
                }

                onMultipleLocationDetailsShowPrompt.observe(this@NavigationActivity) { event ->

                    event?.getContentIfNotHandled()?.let {
                        googleAnalytics.multiLocationDetailShowPrompt(it)
                    }
                }

                onMultipleLocationDetails.observe(this@NavigationActivity) { event ->

                    event?.getContentIfNotHandled()?.let {
                        googleAnalytics.multiLocationDetails(it)
                    }
                }

                onLocationDetails.observe(this@NavigationActivity) { event ->

                    event?.getContentIfNotHandled()?.let {
                        googleAnalytics.locationDetails(it)
                    }
                }

                reportLocationDirectionTapped.observe(this@NavigationActivity) { event ->

                    event?.getContentIfNotHandled()?.let {
                        googleAnalytics.locationDirections(it)
                    }
                }

                reportMultipleLocationDirectionsTapped.observe(this@NavigationActivity) { event ->

                    event?.getContentIfNotHandled()?.let {
                        googleAnalytics.multipleLocationDirections(it)
                    }
                }

                showPoiDetail.observe(this@NavigationActivity) { event ->

                    event?.getContentIfNotHandled()?.let {
                        showPoiDetailFragment(it, false)
                    }
                }

                onCTAClicked.observe(this@NavigationActivity) { event ->

                    event?.getContentIfNotHandled()?.let {cs->

                        val title = cs.title

                        // A missing callToAction or link skips both the report and the tab. A null
                        // label is still reported.
                        cs.callToAction?.let { cta ->

                            val url = cta.link

                            url?.let { urlToOpen ->

                                val label = cta.label

                                // The tap is reported before the tab opens, so it is recorded even
                                // if opening the URL fails.
                                googleAnalytics.eventCTATapped(title, label)
                                showCustomTab(urlToOpen)
                            }
                        }
                    }
                }

                onSearchPressedLiveData.observe(this@NavigationActivity) { event ->

                    event?.peekContent()?.let {

                        hideAppToolbarInActivity()
                        googleAnalytics.eventsSearchTapped()

                    }
                }

                reportEventCategoryClickedLiveData.observe(this@NavigationActivity) { event ->

                    event?.getContentIfNotHandled()?.let {category ->

                        googleAnalytics.eventCategoryClicked(category)
                        // Shows the app bar again after hideAppToolbarInActivity in the other
                        // handlers has hidden it.
                        appBarLayout?.visibility = View.VISIBLE
                    }
                }

                reportNoEventCategoryDataLiveData.observe(this@NavigationActivity) { event ->

                    event?.getContentIfNotHandled()?.let {

                        googleAnalytics.eventCategoryNoData()

                    }
                }

                categoryEventsListFragmentShowTitleLiveData.observe(this@NavigationActivity) { event ->

                    event?.peekContent()?.let {

                        // The title is peeked rather than consumed, so it is set again whenever
                        // LiveData hands the value back on reactivation.
                        toolbarDelegate?.showTitle(it, true)

                    }
                }


                reportEventSearchClickedLiveData.observe(this@NavigationActivity) { event ->

                    event?.getContentIfNotHandled()?.let {

                        googleAnalytics.eventSearchClicked(it)

                    }
                }

                reportNoEventSearchDataLiveData.observe(this@NavigationActivity) { event ->

                    event?.getContentIfNotHandled()?.let {

                        googleAnalytics.eventSearchNoEventsToShow()

                    }
                }

                reportClearSearchResultDataLiveData.observe(this@NavigationActivity) { event ->

                    event?.getContentIfNotHandled()?.let {

                        googleAnalytics.eventSearchCleared()

                    }
                }

                reportSearchQueryLiveData.observe(this@NavigationActivity) { event ->

                    event?.getContentIfNotHandled()?.let {

                        googleAnalytics.eventSearchQueryLength(it)

                    }
                }

                showPoiWalkingPathLiveData.observe(this@NavigationActivity){ event ->

                    event?.getContentIfNotHandled()?.let {
                        showPoiDetailOnPath(it)
                    }
                }

                // The value is not read and nothing guards against repeats, so every emission
                // counts as an add. That includes a value LiveData hands back when this observer
                // becomes active again.
                onAddToCalendarTapped.observe(this@NavigationActivity) {

                        CustomGoogleAnalytics.eventAddedToCalendar()
                }

                // Every emission, including one handed back on reactivation, shows a new dialog.
                onAddToCalendarError.observe(this@NavigationActivity) {

                        // Cancelable, so back or an outside tap closes the dialog without opening
                        // settings.
                        AlertDialog.Builder(this@NavigationActivity)
                                .setTitle(com.renvodex.te2.ui.R.string.calendar_permission_required_title)
                                .setMessage(com.renvodex.te2.ui.R.string.calendar_permission_required_message)
                                .setCancelable(true)
                                .setPositiveButton(com.renvodex.te2.ui.R.string.onboarding_allow) { _, _ ->

                                    Intent().apply {
                                        action = android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                                        // ACTION_APPLICATION_DETAILS_SETTINGS needs a "package:"
                                        // URI to open this app's own settings page.
                                        data = Uri.parse("package:$packageName")
                                        startActivity(this)
                                    }

                                }.setNegativeButton(com.renvodex.te2.ui.R.string.general_le_cancel, { dialog, _ -> dialog.dismiss() }).show()
                }
           }
    }
}
