/*
 * Hosts the screen where a user edits their answers to one preference question. The question and
 * an optional venue id arrive in the fragment arguments built by newInstance; onActivityCreated
 * hands them to EditPreferenceViewModel and builds an EditAnswersAdapter inside a wrapping flexbox
 * list. The adapter's current answers are read through selectedAnswers by the Done button and by
 * handleBackPressed, and both check them with the view model before acting. The screen closes by
 * popping the back stack whenever the view model's editPreferencesDiscardChanges emits.
 */
package te2.io.userpreferences.edit_answers

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.renvodex.te2.core.model.userpreferences.Answer
import com.renvodex.te2.core.model.userpreferences.Question
import com.renvodex.te2.core.util.getThemeColorFromAttrId
import te2.io.userpreferences.R
import te2.io.userpreferences.UserPreferencesAnalytics

class EditPreferenceFragment : Fragment() {

    /**
     * Null until onActivityCreated builds it; selectedAnswers falls back to an empty list in the
     * meantime.
     */
    private var editAnswersAdapter: EditAnswersAdapter? = null

    private val viewModel: EditPreferenceViewModel by viewModels()

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        UserPreferencesAnalytics.sendUserPreferencesAnalyticsItem(requireActivity(), UserPreferencesAnalytics.UserPreferencesAnalyticsItem.PreferencesEdit)

        // The question goes to the view model before the adapter below is built from
        // viewModel.question.
        viewModel.initQuestion(getQuestionKeyOrThrow(arguments))
        viewModel.venueId = getVenueIdOrNull(arguments)

        // Observed with the view lifecycle, so observation ends when the view is destroyed and a
        // later emission cannot pop the back stack for a dead view.
        viewModel.editPreferencesDiscardChanges.observe(viewLifecycleOwner, Observer {
            requireActivity().supportFragmentManager.popBackStack()
        })

        requireView().findViewById<RecyclerView>(R.id.recyclerView).apply {
            // Answers run left to right, wrap onto new rows and are centred within each row.
            this.layoutManager = FlexboxLayoutManager(this.context).apply {
                flexWrap = FlexWrap.WRAP
                flexDirection = FlexDirection.ROW
                justifyContent = JustifyContent.CENTER
            }
            val errorColor = requireActivity().getThemeColorFromAttrId(R.attr.colorError)
            editAnswersAdapter = EditAnswersAdapter(viewModel.question, errorColor) { }
        }

        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = editAnswersAdapter
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.edit_preference_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // onViewCreated runs before onActivityCreated, so this listener can exist before the
        // adapter does. Invalid answers only show errors and keep the screen open; only valid
        // answers reach onDoneSelected.
        requireView().findViewById<Button>(R.id.doneButton).setOnClickListener {
            if (!viewModel.isAnswersValid(selectedAnswers)) {
                showErrors(view.context)
            } else {
                viewModel.onDoneSelected(selectedAnswers)
            }
        }
    }

    companion object {
        private const val KEY_IS_BRAND_LEVEL_PREFERENCE = "KEY_IS_BRAND_LEVEL_PREFERENCE"
        private const val KEY_QUESTION_KEY = "KEY_QUESTION_KEY"

        const val TAG = "EditPreferenceFragment"

        /**
         * Stores the question and the venue id, which may be null, under the keys the private
         * readers below use. A fragment built any other way has no question and throws in
         * onActivityCreated.
         */
        fun newInstance(question: Question, selectedVenueId: String?): EditPreferenceFragment {
            val fragment = EditPreferenceFragment()
            fragment.arguments = bundleOf(KEY_QUESTION_KEY to question, KEY_IS_BRAND_LEVEL_PREFERENCE to selectedVenueId)
            return fragment
        }

        /**
         * Throws when the arguments are missing or hold no question under KEY_QUESTION_KEY.
         */
        private fun getQuestionKeyOrThrow(bundle: Bundle?): Question {
            return bundle?.getParcelable<Question>(KEY_QUESTION_KEY)
                    ?: throw IllegalArgumentException("Must use EditPreferenceFragment.newInstanceMethod")
        }

        /**
         * Gives null when there are no arguments, no entry under the key, or a stored null id.
         */
        private fun getVenueIdOrNull(bundle: Bundle?): String? {
            return bundle?.getString(KEY_IS_BRAND_LEVEL_PREFERENCE)
        }
    }

    private val selectedAnswers: List<Answer>
        get() = editAnswersAdapter?.answers ?: emptyList()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        activity?.onAttachFragment(this)
    }

    /**
     * Returns true when this screen handles the press itself. Invalid answers show the error
     * dialog, and valid but modified answers ask whether to discard them. For example, valid and
     * unmodified answers give false with no dialog, while invalid answers give true whatever
     * modified is.
     */
    fun handleBackPressed(context: Context): Boolean {
        val valid = viewModel.isAnswersValid(selectedAnswers)
        val modified = viewModel.isAnswersModified(selectedAnswers)
        if (!valid) {
            showErrors(context)
        } else if (modified) {
            showAlertDialog(
                getString(R.string.preferences_discard_selections_title),
                getString(R.string.preferences_discard_selections_message),
                context)
        }
        return !valid || modified
    }

    private fun showAlertDialog(title: String, message: String, context: Context) {
        // Yes passes the discard to viewModel.dismissEditPreferences and No only closes the
        // dialog, so the edits are kept.
        AlertDialog.Builder(context, R.style.Base_ThemeOverlay_AppCompat_Dialog_Alert)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(R.string.preferences_yes) { dialog, _ ->
                viewModel.dismissEditPreferences()
                dialog.dismiss()
            }
            .setNegativeButton(R.string.preferences_no) { dialog, _ -> dialog.dismiss() }
            .create()
            .show()
    }

    private fun showErrors(context: Context) {
        // Asks the adapter to flag errors in its rows before the dialog says that required fields
        // must be completed.
        editAnswersAdapter?.checkForErrors()
        AlertDialog.Builder(context, R.style.Base_ThemeOverlay_AppCompat_Dialog_Alert)
            .setMessage(R.string.preferences_complete_all_required_fields)
            .setPositiveButton(android.R.string.ok) { dialog, _ -> dialog.dismiss() }
            .create()
            .show()
    }
}
