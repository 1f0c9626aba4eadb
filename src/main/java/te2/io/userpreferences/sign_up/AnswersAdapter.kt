/*
 * Shows each answer of a question as a button in a RecyclerView and writes taps straight back into
 * the shared Answer objects. Each bound row gets a listener that runs after the holder flips the
 * answer's isSelected. For a single-select question the listener first clears every other answer,
 * then runs the caller's callback and rebinds all rows, so button states always follow the model.
 */
package te2.io.userpreferences.sign_up

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.recyclerview.widget.RecyclerView

import com.renvodex.te2.core.model.userpreferences.Answer
import com.renvodex.te2.core.model.userpreferences.Question

import te2.io.userpreferences.R

class AnswersAdapter(private var question: Question, private var answers: List<Answer>, private val preferencesAnswerClicked: (Answer) -> Unit) :
        RecyclerView.Adapter<AnswersAdapter.ViewHolder>() {

    private lateinit var inflater: LayoutInflater

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AnswersAdapter.ViewHolder {

        // The inflater is taken from the first parent's context and reused for every later row.
        if (!::inflater.isInitialized) {
            inflater = LayoutInflater.from(parent.context)
        }
        val view = inflater.inflate(R.layout.list_item_answers, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return answers.size
    }

    override fun onBindViewHolder(holder: AnswersAdapter.ViewHolder, position: Int) {
        val answer = answers[position]
        // By the time this listener runs, the tapped answer is already toggled, so clearing the
        // others keeps its new state. notifyDataSetChanged redraws every row because clearing can
        // change any of them.
        holder.bind(answer, answerChangedListener = {
            if (!question.isMultiselect) {
                deselectAllExcept(answer)
            }
            preferencesAnswerClicked(answer)
            notifyDataSetChanged()
        })
    }

    private fun deselectAllExcept(answer: Answer) {
        // Walks question.answers rather than the adapter's list and matches by key, so answers
        // sharing the tapped key stay as they are; a null answers list throws here.
        question.answers!!.forEach { otherAnswer ->
            if (otherAnswer.key != answer.key) {
                otherAnswer.isSelected = false
            }
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var answerButton: Button = itemView.findViewById(R.id.btn_answer)

        fun bind(answer: Answer, answerChangedListener: () -> Unit) {
            with(answerButton) {
                text = answer.label

                if (answer.isSelected) {
                    selectButton()
                } else {
                    deselectButton()
                }

                setOnClickListener {
                    // Inside with(answerButton), isSelected is the button's flag, which bind set
                    // from the answer, so a selected answer becomes false and an unselected one
                    // true.
                    answer.isSelected = !isSelected
                    answerChangedListener()
                }
            }
        }

        private fun selectButton() {
            answerButton.isSelected = true
            answerButton.setTextAppearance(answerButton.context, R.style.PreferencesButtonStyleSelected)
        }

        private fun deselectButton() {
            answerButton.isSelected = false
            answerButton.setTextAppearance(answerButton.context, R.style.PreferencesButtonStyle)
        }
    }
}
