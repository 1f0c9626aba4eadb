/*
 * Taps report analytics first, then either start the wizard through UserPreferencesModule or post
 * an Event for the host to open one question's editor. The error, refresh and badge LiveData are
 * the repository's own objects, and the brand level flag lives in the repository too, so every
 * instance of this ViewModel shares that state.
 */
package te2.io.userpreferences.viewmodel

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.renvodex.te2.core.livedata.Event
import com.renvodex.te2.core.model.userpreferences.Question
import kotlinx.coroutines.launch
import te2.io.userpreferences.UserPreferencesAnalytics
import te2.io.userpreferences.UserPreferencesModule
import te2.io.userpreferences.UserPreferencesRepository

/**
 * The preferences card of the account overview and the host's preferences events: opening the wizard
 * or one question's editor, the incomplete-preferences notice, post errors and the entitlements badge.
 */
class UserPreferencesPluginViewModel : ViewModel() {

    private val launchEditPreferenceFragmentMutableLiveData = MutableLiveData<Event<Question>>()
    /**
     * Observers get the Question to edit; each tap is posted as a separate Event.
     */
    val launchEditPreferenceFragmentLiveData: LiveData<Event<Question>> = launchEditPreferenceFragmentMutableLiveData

    private val showPreferencesSnackBarMutableLiveData = MutableLiveData<Event<Boolean>>()
    val showPreferencesSnackBarLiveData: LiveData<Event<Boolean>> = showPreferencesSnackBarMutableLiveData

    val errorOnPostPreferencesOccurredLiveData = UserPreferencesRepository.errorOnPostPreferencesOccurredLiveData
    val notifyDataSetPluginChangedLiveData = UserPreferencesRepository.notifyDataSetPluginChangedLiveData
    val showNotificationBadgeLiveData = UserPreferencesRepository.showNotificationBadgeLiveData

    fun launchPreferencesActivity(context: Context) {
        UserPreferencesAnalytics.reportAddPreferencesClicked()
        // Opens at brand or venue level by whatever setBrandLevelPreferences last stored.
        UserPreferencesModule.launchPreferencesActivity(context, UserPreferencesRepository.isBrandLevelPreferences)
    }

    fun launchEditPreferenceFragment(question: Question) {
        UserPreferencesAnalytics.reportEditPreferencesClicked()
        // Uses value, so it must be called on the main thread; LiveData rejects setValue
        // elsewhere.
        launchEditPreferenceFragmentMutableLiveData.value = Event(question)
    }

    fun errorOnPostPreferencesDismissed() {
        UserPreferencesRepository.errorOnPostPreferencesDismissed()
    }

    fun checkForEntitlements() {
        UserPreferencesRepository.checkForEntitlements()
    }

    /**
     * Shows the incomplete-preferences notice when the current venue has an unanswered question and
     * the notice was not dismissed in the last 24 hours; hides it otherwise.
     */
    fun checkMissingPreferences() = viewModelScope.launch {
        // The && short-circuits: while the notice is held back after a dismissal, the
        // unanswered-question check does not run.
        val show = UserPreferencesRepository.shouldShowIncompletePreferencesNotification() &&
                UserPreferencesRepository.hasUnansweredQuestions(UserPreferencesModule.venueId)
        // Counted only when the notice will show.
        if (show) UserPreferencesAnalytics.reportCompletePreferencesNotification()
        // A fresh Event is posted on every call, carrying true or false.
        showPreferencesSnackBarMutableLiveData.value = Event(show)
    }

    fun isBrandLevelPreferences(): Boolean = UserPreferencesRepository.isBrandLevelPreferences

    fun setBrandLevelPreferences(isBrandLevel: Boolean) {
        UserPreferencesRepository.isBrandLevelPreferences = isBrandLevel
    }

    /**
     * Returns the repository's flag as it stands, loading nothing.
     */
    fun isCustomerUserPreferencesAPICallEmpty(): Boolean = UserPreferencesRepository.isCustomerUserPreferencesAPICallEmpty

    fun isVenueUserPreferencesAPICallEmpty(): Boolean = UserPreferencesRepository.isVenueUserPreferencesAPICallEmpty

    companion object {
        /** The Me section of [venueId] was opened: its entitlements badge has been seen. */
        fun hasSeenMeSection(venueId: String) {
            // Only the current venue counts; a Me section of another venue leaves the badge as it
            // is.
            if (venueId == UserPreferencesModule.venueId) {
                UserPreferencesRepository.setHasSeenEntitlementsNotification()
            }
        }
    }
}
