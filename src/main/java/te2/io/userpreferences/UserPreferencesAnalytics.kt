/*
 * Screens go straight to DefaultFirebaseAnalytics, while every other preferences action posts a
 * new Event to its own LiveData for the host to observe. The LiveData are exposed read-only but
 * built as MutableLiveData, and the private report extension casts them back to post; the public
 * report functions only choose the channel.
 */
package te2.io.userpreferences

import android.app.Activity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.renvodex.te2.core.analytics.DefaultFirebaseAnalytics
import com.renvodex.te2.core.livedata.Event

/**
 * The preferences screens, reported to Firebase Analytics with the venue and in-venue flag
 * (DefaultFirebaseAnalytics), and the preferences actions, as events the host's analytics observes.
 */
object UserPreferencesAnalytics {

    /**
     * The constant's name is sent as the screen name, so renaming one changes what is reported.
     */
    enum class UserPreferencesAnalyticsItem {
        Preferences,
        PreferencesEdit
    }

    fun sendUserPreferencesAnalyticsItem(activity: Activity, item: UserPreferencesAnalyticsItem) {
        // Venue and in-venue flag are read from UserPreferencesModule at the moment of the call.
        DefaultFirebaseAnalytics.screenDisplayed(activity, item.name, UserPreferencesModule.isUserInVenue(), UserPreferencesModule.venueId)
    }

    /**
     * Each must be built as MutableLiveData: report casts it back, and anything else would throw
     * ClassCastException there.
     */
    val reportIncompleteStateNotificationLiveData: LiveData<Event<Unit>> = MutableLiveData()
    val reportAddPreferencesClickedLiveData: LiveData<Event<Unit>> = MutableLiveData()
    val reportEditPreferencesClickedLiveData: LiveData<Event<Unit>> = MutableLiveData()
    val reportCompletePreferencesNotificationLiveData: LiveData<Event<Unit>> = MutableLiveData()
    val reportCompletePreferencesNotificationDismissLiveData: LiveData<Event<Unit>> = MutableLiveData()
    val reportCompletePreferencesNowClickedLiveData: LiveData<Event<Unit>> = MutableLiveData()
    val reportBrandPreferencesScreenViewedLiveData: LiveData<Event<Unit>> = MutableLiveData()
    val reportBrandPreferencesScreenClosedLiveData: LiveData<Event<Unit>> = MutableLiveData()
    val reportBrandPreferencesSubmittedLiveData: LiveData<Event<Unit>> = MutableLiveData()
    val reportVenuePreferencesScreenViewedLiveData: LiveData<Event<Unit>> = MutableLiveData()
    val reportVenuePreferencesScreenClosedLiveData: LiveData<Event<Unit>> = MutableLiveData()
    val reportVenuePreferencesSubmittedLiveData: LiveData<Event<Unit>> = MutableLiveData()

    /**
     * postValue lets reports come from any thread, but several posts before the main thread runs
     * are delivered as only the last one, so two quick reports can reach the observer as one.
     */
    private fun LiveData<Event<Unit>>.report() = (this as MutableLiveData).postValue(Event(Unit))

    fun reportBrandPreferencesScreenViewed() = reportBrandPreferencesScreenViewedLiveData.report()

    fun reportVenuePreferencesScreenViewed() = reportVenuePreferencesScreenViewedLiveData.report()

    fun reportBrandPreferencesScreenClosed() = reportBrandPreferencesScreenClosedLiveData.report()

    fun reportVenuePreferencesScreenClosed() = reportVenuePreferencesScreenClosedLiveData.report()

    fun reportIncompleteUserPreferencesStateNotification() = reportIncompleteStateNotificationLiveData.report()

    fun reportCompletePreferencesNowClicked() = reportCompletePreferencesNowClickedLiveData.report()

    fun reportCompletePreferencesNotificationDismissClicked() = reportCompletePreferencesNotificationDismissLiveData.report()

    fun reportAddPreferencesClicked() = reportAddPreferencesClickedLiveData.report()

    fun reportEditPreferencesClicked() = reportEditPreferencesClickedLiveData.report()

    fun reportCompletePreferencesNotification() = reportCompletePreferencesNotificationLiveData.report()

    fun reportPreferencesSubmitted(isBrandLevel: Boolean) =
        (if (isBrandLevel) reportBrandPreferencesSubmittedLiveData else reportVenuePreferencesSubmittedLiveData).report()
}
