package te2.io.userpreferences

import android.app.Activity
import com.google.firebase.analytics.FirebaseAnalytics
import com.renvodex.te2.core.analytics.DefaultFirebaseAnalytics

/**
 * The preferences screens and actions, reported to Firebase Analytics: screens with the venue and
 * in-venue flag (DefaultFirebaseAnalytics), actions as events named after them.
 */
object UserPreferencesAnalytics {

    enum class UserPreferencesAnalyticsItem {
        Preferences,
        PreferencesEdit
    }

    fun sendUserPreferencesAnalyticsItem(activity: Activity, item: UserPreferencesAnalyticsItem) {
        DefaultFirebaseAnalytics.screenDisplayed(activity, item.name, UserPreferencesModule.isUserInVenue(), UserPreferencesModule.venueId)
    }

    fun reportBrandPreferencesScreenViewed() = report("brand_preferences_screen_viewed")

    fun reportVenuePreferencesScreenViewed() = report("venue_preferences_screen_viewed")

    fun reportBrandPreferencesScreenClosed() = report("brand_preferences_screen_closed")

    fun reportVenuePreferencesScreenClosed() = report("venue_preferences_screen_closed")

    fun reportIncompleteUserPreferencesStateNotification() = report("incomplete_preferences_state")

    fun reportCompletePreferencesNowClicked() = report("complete_preferences_now_clicked")

    fun reportCompletePreferencesNotificationDismissClicked() = report("complete_preferences_notification_dismissed")

    private fun report(event: String) {
        FirebaseAnalytics.getInstance(UserPreferencesModule.application).logEvent(event, null)
    }
}
