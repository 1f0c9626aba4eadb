/*
 * Items are the header at 0 and questions[position - 1] after it; each question row nests a
 * vertical list driven by its own AnswersAdapter over the shared Question, whose callback calls
 * handler. The adapter keeps no answers itself, so the error colour is worked out again from the
 * Question on every bind.
 */
package te2.io.userpreferences.sign_up

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renvodex.te2.core.model.userpreferences.Preferences
import com.renvodex.te2.core.model.userpreferences.Question
import com.renvodex.te2.core.model.userpreferences.hasBeenAnswered
import te2.io.userpreferences.R

/**
 * The wizard's list: the flow's description at position 0, then one row per question with its answers
 * (AnswersAdapter). After checkForErrors a required question without an answer is drawn in errorColor.
 */
class QuestionsAdapter(
        private val context: Context,
        private val preferences: Preferences,
        private val questionTextColor: Int,
        private val errorColor: Int,
        private val handler: () -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Never reset once set, so later binds keep colouring unanswered required questions.
     */
    private var checkForErrors = false

    fun checkForErrors() {
        checkForErrors = true
        // The whole list is rebound since any row may change colour.
        notifyDataSetChanged()
    }

    override fun getItemViewType(position: Int): Int = if (position == 0) VIEW_TYPE_HEADER else VIEW_TYPE_QUESTION

    /**
     * One extra item for the header: 3 questions give 4 items, and with none the header still
     * shows.
     */
    override fun getItemCount(): Int = preferences.questions.size + 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(context)
        return if (viewType == VIEW_TYPE_HEADER) {
            HeaderViewHolder(inflater.inflate(R.layout.preferences_description_header, parent, false))
        } else {
            QuestionViewHolder(inflater.inflate(R.layout.preferences_question_item, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is HeaderViewHolder -> {
                holder.title.text = preferences.descriptionTitle.orEmpty()
                holder.text.text = preferences.descriptionText.orEmpty()
            }
            is QuestionViewHolder -> {
                val question = preferences.questions[position - 1]
                // Error only when checking is on, the question is required and it has no answer.
                holder.bind(question, checkForErrors && question.required && !question.hasBeenAnswered())
            }
        }
    }

    private class HeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.textViewPreferencesDescriptionTitle)
        val text: TextView = view.findViewById(R.id.textViewPreferencesDescriptionText)
    }

    private inner class QuestionViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val label: TextView = view.findViewById(R.id.textViewPreferencesQuestion)
        private val answers: RecyclerView = view.findViewById(R.id.recyclerview_answers)

        fun bind(question: Question, showError: Boolean) {
            // A null label becomes empty; required ones get " * " appended, so "Diet" shows as
            // "Diet * ".
            label.text = question.label.orEmpty() + if (question.required) " * " else ""
            label.setTextColor(if (showError) errorColor else questionTextColor)
            // A new layout manager and answers adapter are set on each bind, as a reused holder
            // may show another question.
            answers.layoutManager = LinearLayoutManager(context)
            answers.adapter = AnswersAdapter(question, question.answers) { handler() }
        }
    }

    companion object {
        /**
         * Any two distinct values work; they are only compared.
         */
        private const val VIEW_TYPE_HEADER = 1
        private const val VIEW_TYPE_QUESTION = 2
    }
}
