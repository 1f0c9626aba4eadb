/*
 * Lets the user pick answers to one question in a list. Position 0 is a header showing the
 * question label, a required marker and a multiselect hint, and each later position is an answer
 * button. The answers are a deep copy of the question's answers, so taps change only the copy,
 * which callers read through the public answers property. A tap flips the answer's isSelected
 * flag, then answerSelectionStateChanged clears other selections for single-select questions and
 * redraws the list. Once checkForErrors has been called, the header label of a required question
 * is drawn in the error colour.
 */
package te2.io.userpreferences.edit_answers

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.core.widget.TextViewCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.FlexboxLayoutManager
import com.renvodex.te2.core.model.userpreferences.Answer
import com.renvodex.te2.core.model.userpreferences.Question
import com.renvodex.te2.core.model.userpreferences.deepCopy
import kotlinx.android.extensions.LayoutContainer
import te2.io.userpreferences.R

class EditAnswersAdapter(
        val question: Question,
        private val colorTextError: Int,
        private val preferencesAnswerClicked: (answer: Answer) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        const val VIEW_TYPE_HEADER = 1
        const val VIEW_TYPE_ANSWER_ROW = 2
    }

    /**
     * Set only by checkForErrors and never cleared, so error colouring stays on for the adapter's
     * lifetime.
     */
    private var checkForErrors = false

    /**
     * If the question has null answers, the list is empty and only the header row is shown.
     */
    var answers: List<Answer> = question.answers?.deepCopy() ?: emptyList()

    private var inflater: LayoutInflater? = null

    fun checkForErrors() {
        checkForErrors = true
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder : RecyclerView.ViewHolder
        val inflater = inflater?:LayoutInflater.from(parent.context)
        if(viewType == VIEW_TYPE_ANSWER_ROW) {
             holder = RowViewHolder(inflater.inflate(R.layout.list_item_answers_verticle_padding, parent, false))
        } else {
            holder = HeaderViewHolder(inflater.inflate(R.layout.edit_preferences_header, parent, false))
        }
        return holder
    }

    override fun getItemCount(): Int {
        // The extra position is for the header, so answer i sits at adapter position i + 1; for
        // example, 3 answers give 4 items.
        return answers.size + 1
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is RowViewHolder -> {
                // Subtracting one skips the header. The lambda's position is the adapter position
                // read at click time.
                holder.bind(answers[position - 1]) { position, answer ->
                    answerSelectionStateChanged(position, answer)
                }
            }
            is HeaderViewHolder -> {
                holder.bind(question)
                // Only this branch sets the colour and bind does not reset it, so a header stays
                // red once coloured.
                if (checkForErrors && question.required) {
                    holder.containerView.findViewById<TextView>(R.id.textViewQuestion).setTextColor(colorTextError)
                }
            }
        }
    }

    /**
     * Example: a single-select question has answers A, B and C, with A selected. Tapping C has
     * already marked C selected, so its position becomes 2 and the loop clears A. A deselect, or
     * any tap on a multiselect question, only triggers the redraw.
     */
    private fun answerSelectionStateChanged(positionInAdapter: Int, answer: Answer) {
        if (answer.isSelected) {
            // Converts the adapter position back to an index into answers.
            val position = positionInAdapter-1
            if (question.isMultiselect.not()) {
                answers.forEachIndexed { i, selectedAnswer ->
                    if (i != position) {
                        if (selectedAnswer.isSelected) {
                            selectedAnswer.isSelected = false
                            notifyDataSetChanged()
                        }
                    }
                }
            }
        }
        notifyDataSetChanged()
    }

    override fun getItemViewType(position: Int): Int {
        return if (position == 0) VIEW_TYPE_HEADER else VIEW_TYPE_ANSWER_ROW
    }

    class HeaderViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer {
        fun bind(question: Question) {
            // Required questions get " * " appended and the required marker shown. Otherwise the
            // marker is hidden, so a recycled header keeps no stale marker.
            val label = question.label.orEmpty() + if(question.required) {
                containerView.findViewById<TextView>(R.id.textViewRequiredQuestion).visibility = View.VISIBLE
                " * "
            } else {
                containerView.findViewById<TextView>(R.id.textViewRequiredQuestion).visibility = View.GONE
                ""
            }
            containerView.findViewById<TextView>(R.id.textViewQuestion).text = label
            if (question.isMultiselect) {
                containerView.findViewById<TextView>(R.id.textViewSelectAllApplicable).visibility = View.VISIBLE
            } else {
                containerView.findViewById<TextView>(R.id.textViewSelectAllApplicable).visibility = View.GONE
            }
            (containerView.layoutParams as FlexboxLayoutManager.LayoutParams).width = FlexboxLayoutManager.LayoutParams.MATCH_PARENT
        }
    }

    class RowViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer {

        fun bind(answer: Answer, answerSelectionListener: (position: Int, answer: Answer) -> Unit) {
            // The button text is set only when the label is non-null.
            answer.label?.let {
                containerView.findViewById<Button>(R.id.answerButton).text = it
            }

            containerView.findViewById<Button>(R.id.answerButton).also {
                matchSelectionState(it, answer.isSelected)
                it.setOnClickListener {
                    // The shared Answer object is toggled before the listener runs, so the adapter
                    // sees the new state.
                    answer.isSelected = !answer.isSelected
                    answerSelectionListener.invoke(adapterPosition, answer)
                }
            }
        }

        /**
         * Keeps both the button's selected flag and its text style in step with the answer's
         * selection.
         */
        private fun matchSelectionState(button: Button, isSelected: Boolean) {
            if (isSelected) {
                button.isSelected = true
                TextViewCompat.setTextAppearance(containerView.findViewById(R.id.answerButton), R.style.PreferencesButtonStyleSelected)
            } else {
                button.isSelected = false
                TextViewCompat.setTextAppearance(containerView.findViewById(R.id.answerButton), R.style.PreferencesButtonStyle)
            }
        }
    }
}
