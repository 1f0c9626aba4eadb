/*
 * Shows the user-preference questions during sign-up and submits the answers. A boolean argument
 * chooses between brand-wide customer questions and venue questions. The fragment observes the
 * activity-scoped view model, builds a new adapter whenever a question set arrives, and asks the
 * view model to load the chosen set. The done button asks the view model whether the answers are
 * valid. If they are, it submits them behind a loader and finishes the activity from the callback.
 * If not, it shows an alert and makes the adapter re-check its fields.
 */
package te2.io.userpreferences.sign_up

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.renvodex.te2.core.livedata.EventObserver
import com.renvodex.te2.core.model.userpreferences.Preferences
import com.renvodex.te2.core.view.LoadingDialog

import te2.io.userpreferences.R
import te2.io.userpreferences.UserPreferencesAnalytics

class PreferencesSignUpFragment : Fragment() {
    /**
     * Scoped to the host activity, so any other fragment of that activity gets the same view model
     * instance.
     */
    private val preferencesSignUpViewModel: PreferencesSignUpViewModel by activityViewModels()

    private var questionsRecyclerView: RecyclerView? = null
    private var doneButton: Button? = null
    /**
     * Built on first use, and null if the fragment has no context at that moment, which is why
     * every call on it is null-safe. It cannot be cancelled, so the user waits for the submit
     * callback.
     */
    private val loadingDialog by lazy { context?.let { LoadingDialog(it, canBeCanceled = false) } }

    private var questionsAdapter: QuestionsAdapter? = null

    companion object {
        const val TAG = "PreferencesSignUp"

        private const val ARG_IS_MULTI_VENUE = "isMultiVenue"

        /**
         * Pass true for the brand-wide customer questions and false for the venue questions.
         */
        @JvmStatic
        fun newInstance(isMultiVenue: Boolean): PreferencesSignUpFragment {
            return PreferencesSignUpFragment().apply {
                arguments = Bundle().apply { putBoolean(ARG_IS_MULTI_VENUE, isMultiVenue) }
            }
        }
    }

    /**
     * Kept in the fragment's arguments, so each instance, and one the system recreates, keeps
     * its own question set.
     */
    private val isMultiVenue: Boolean
        get() = arguments?.getBoolean(ARG_IS_MULTI_VENUE) ?: false

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        Log.d(TAG, "PreferencesSignUpFragment onCreateView() called")
        val root = inflater.inflate(R.layout.preferences_sign_up_fragment, container, false)

        setupUI(root)

        return root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Bound to the view lifecycle, so each question set delivered while the view exists builds
        // its adapter.
        preferencesSignUpViewModel.onGetUserPreferencesLiveData.observe(
            viewLifecycleOwner,
            preferencesQuestionsObserver
        )

        // The flag chooses both the request and the analytics event, so the two always match.
        if (isMultiVenue) {
            preferencesSignUpViewModel.getCustomerQuestions()
            UserPreferencesAnalytics.reportBrandPreferencesScreenViewed()
        } else {
            preferencesSignUpViewModel.getVenueQuestions()
            UserPreferencesAnalytics.reportVenuePreferencesScreenViewed()
        }

        doneButton?.setOnClickListener {
            // Valid answers show the loader, and the submit callback dismisses it and closes the
            // wizard. Invalid answers show an alert, and the adapter marks the missing fields.
            if (preferencesSignUpViewModel.answeredPreferencesAreValid()) {
                loadingDialog?.show()
                preferencesSignUpViewModel.submitUserPreferences(
                    isMultiVenue
                ) {
                    loadingDialog?.dismiss()
                    activity?.finish()
                }
            } else {
                loadingDialog?.hide()
                showErrors(activity as Context)
            }
        }
    }

    /**
     * Sets up the UI components
     */
    private fun setupUI(root: View) {
        // A vertical linear list; the adapter is attached later, once questions arrive.
        questionsRecyclerView = root.findViewById(R.id.recyclerview_questions)

        questionsRecyclerView?.apply {
            layoutManager = LinearLayoutManager(this@PreferencesSignUpFragment.context)
        }

        doneButton = root.findViewById(R.id.preferences_done_button)
    }

    /**
     * Displays an alert indicating that required fields have not been filled out
     */
    private fun showErrors(context: Context) {
        AlertDialog.Builder(context, R.style.Base_ThemeOverlay_AppCompat_Dialog_Alert)
            .setMessage(R.string.preferences_complete_all_required_fields)
            .setPositiveButton(android.R.string.ok) { dialogInterface, _ ->
                dialogInterface.dismiss()
            }
            .create().show()

        questionsAdapter?.checkForErrors()
    }

    /**
     * Also given to the adapter as its handler, so the adapter can trigger its own error re-check.
     */
    fun notifyAdapter() {
        questionsAdapter?.checkForErrors()
    }

    /**
     * Both colours are resolved into one reused TypedValue, so each data read must come straight
     * after its own resolve. A null payload becomes an empty Preferences with no questions, which
     * shows an empty list. Each delivery replaces the previous adapter.
     */
    private val preferencesQuestionsObserver = EventObserver<Preferences> {
        val value = TypedValue()

        activity?.theme?.resolveAttribute(R.attr.textPrimary, value, true)
        val textColor: Int = value.data

        activity?.theme?.resolveAttribute(R.attr.colorError, value, true)
        val errorColor: Int = value.data

        val preferences = it ?: Preferences("", "", listOf())

        questionsAdapter = QuestionsAdapter(
            context = activity!!,
            preferences = preferences,
            questionTextColor = textColor,
            errorColor = errorColor,
            handler = { notifyAdapter() }
        )
        questionsRecyclerView?.adapter = questionsAdapter
    }
}
