/*
 * Holds the state of a screen that edits the answers to one preference question. initQuestion
 * stores the question and a deep copy of its answers as a baseline, and it must run first because
 * question is lateinit. isAnswersModified compares the guest's selection with that baseline, and
 * isAnswersValid checks it against the question's required flag. onDoneSelected turns the
 * selection into UserTag objects and posts them through UserPreferencesRepository. When the post
 * returns without throwing, it emits the event that editPreferencesDiscardChanges exposes.
 */
package te2.io.userpreferences.edit_answers

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.renvodex.te2.core.livedata.Event
import com.renvodex.te2.core.model.userpreferences.Answer
import com.renvodex.te2.core.model.userpreferences.Question
import com.renvodex.te2.core.model.userpreferences.deepCopy
import com.renvodex.te2.core.model.userpreferences.deepEquals
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import te2.io.userpreferences.UserPreferencesRepository
import te2.io.userpreferences.models.UserTag

class EditPreferenceViewModel : ViewModel() {

    /**
     * dismissEditPreferences posts to this event after a successful save, and so does any direct
     * call from the screen.
     */
    private val _editPreferencesDiscardChanges = MutableLiveData<Event<Unit>>()
    val editPreferencesDiscardChanges: LiveData<Event<Unit>>
        get() = _editPreferencesDiscardChanges

    /**
     * This id is passed to the repository call, while every posted tag carries question.venueId
     * instead.
     */
    var venueId: String? = null
    lateinit var question: Question
        private set

    /**
     * Stays null when the question had no answers, so the comparison in isAnswersModified runs
     * against null.
     */
    private var originalAnswers: List<Answer>? = null

    fun initQuestion(question: Question) {
        this.question = question
        originalAnswers = question.answers?.deepCopy()
    }

    var savingChanges: Boolean = false

    fun onDoneSelected(selectedAnswers: List<Answer>): Job = viewModelScope.launch {
        // A second tap while a save is still running returns here and posts nothing.
        if (savingChanges) return@launch
        savingChanges = true
        // One tag is built per selected answer, so three selected answers out of five give three
        // tags.
        val usersChoices = selectedAnswers.filter { it.isSelected }
        val tags = usersChoices.map { answer ->
            UserTag(
                question.key,
                answer.key,
                null,
                question.venueId
            )
        }
        // An empty selection is still posted as a single tag without an answer key
        val tagsToPost = if (tags.isEmpty()) {
            listOf(
                UserTag(
                    question.key,
                    null,
                    null,
                    question.venueId
                )
            )
        } else {
            tags
        }
        try {
            // A failed post leaves the editor open with the guest's choices; the repository
            // reports the error.
            UserPreferencesRepository.postUserTagsAndRefreshCache(tagsToPost, venueId)
            dismissEditPreferences()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // Runs whether the post succeeded or threw, so a failed save can be retried.
            savingChanges = false
        }
    }

    fun dismissEditPreferences() {
        _editPreferencesDiscardChanges.postValue(Event(Unit))
    }

    /**
     * @return true if user selection differs from the list of answers supplied in the current question
     * false otherwise or if an exception occurs
     */
    fun isAnswersModified(selectedAnswers: List<Answer>): Boolean {
        return try {
            // Compares with the snapshot from initQuestion rather than with question.answers.
            !selectedAnswers.deepEquals(originalAnswers)
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    /**
     * A required question with nothing selected is invalid, while an optional question is valid
     * even when the selection is empty.
     */
    fun isAnswersValid(selectedAnswers: List<Answer>) =
        if (question.required) {
            selectedAnswers.any { it.isSelected }
        } else {
            true
        }
}
