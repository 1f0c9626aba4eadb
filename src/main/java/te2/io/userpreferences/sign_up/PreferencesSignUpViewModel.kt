/*
 * Either load call fills a Preferences, post keeps its questions and wraps it in an Event for the
 * screen, and the checks and submitUserPreferences later read those same Question objects.
 * Submitting turns each question's selected answers into UserTag rows and hands them to the
 * repository to post.
 */
package te2.io.userpreferences.sign_up

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.renvodex.te2.core.livedata.Event
import com.renvodex.te2.core.model.userpreferences.Preferences
import com.renvodex.te2.core.model.userpreferences.Question
import com.renvodex.te2.core.model.userpreferences.hasBeenAnswered
import kotlinx.coroutines.launch
import te2.io.userpreferences.UserPreferencesAnalytics
import te2.io.userpreferences.UserPreferencesModule
import te2.io.userpreferences.UserPreferencesRepository
import te2.io.userpreferences.models.UserTag

/**
 * The preferences wizard: loads the customer's or the venue's questions and posts the answers the
 * user picked (the adapters change the answers in place).
 */
class PreferencesSignUpViewModel : ViewModel() {

    private val onGetUserPreferencesMutableLiveData = MutableLiveData<Event<Preferences>>()
    val onGetUserPreferencesLiveData: LiveData<Event<Preferences>> = onGetUserPreferencesMutableLiveData

    /**
     * Empty until a load finishes; on an empty list both checks return true.
     */
    private var questions: List<Question> = emptyList()

    fun getCustomerQuestions() = viewModelScope.launch {
        try {
            // The customer data is still read and posted after a failed refresh.
            UserPreferencesRepository.getScreenFlowsByCustomerAsync()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        post(UserPreferencesModule.getPreferencesCustomerData())
    }

    fun getVenueQuestions() = viewModelScope.launch {
        val preferences = try {
            UserPreferencesModule.getPreferencesVenueData(UserPreferencesModule.venueId)
        } catch (e: Exception) {
            e.printStackTrace()
            // A failure posts empty Preferences, so the wizard shows only its header and both
            // checks pass.
            Preferences(null, null, emptyList())
        }
        post(preferences)
    }

    private fun post(preferences: Preferences) {
        questions = preferences.questions
        // value is set directly, which needs the main thread that viewModelScope launches on.
        onGetUserPreferencesMutableLiveData.value = Event(preferences)
    }

    /** Every required question has an answer. */
    fun answeredPreferencesAreValid(): Boolean = questions.all { !it.required || it.hasBeenAnswered() }

    /** No question has an answer. */
    fun isUserPreferencesEmpty(): Boolean = questions.none { it.hasBeenAnswered() }

    /**
     * Posts one tag per chosen answer (a question with none chosen is posted without a value), then
     * [onDone] runs, whether the post worked or not (a failure is the repository's error event).
     */
    fun submitUserPreferences(isMultiVenue: Boolean, onDone: () -> Unit) = viewModelScope.launch {
        // Reported before the post, so failed submits are counted too.
        UserPreferencesAnalytics.reportPreferencesSubmitted(isMultiVenue)
        // A question with answers A and B selected gives two tags, (key, A) and (key, B);
        // userTagLevel is null in every tag.
        val tags = questions.flatMap { question ->
            val chosen = question.answers.filter { it.isSelected }
            if (chosen.isEmpty()) listOf(UserTag(question.key, null, null, question.venueId))
            else chosen.map { UserTag(question.key, it.key, null, question.venueId) }
        }
        try {
            // Multi-venue posts send no venue ID, single-venue ones the current venueId.
            UserPreferencesRepository.postUserTagsAndRefreshCache(tags, if (isMultiVenue) null else UserPreferencesModule.venueId)
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            onDone()
        }
    }
}
