/*
 * Runs the account sign-up screen: it shows a form, checks it, and creates the account through
 * userModuleController. onCreate reads the multivenue flag from the arguments. onCreateView wires
 * live checks for phone and date of birth, and shows or hides those fields from UserModule
 * settings. Its submit handler validates the form, builds a UserProfile and calls onRequestSignUp.
 * A background check sets shouldShowUserPreferences, which changes the button text and decides
 * whether a preferences screen follows a successful sign-up. The legal and sign-in texts get
 * clickable spans, and these are rebuilt each time the brand info modules arrive.
 */
package com.renvodex.android.te2.user.fragment.signup

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.renvodex.android.te2.user.R
import com.renvodex.android.te2.user.UserModule
import com.renvodex.android.te2.user.activity.SignInActivity
import com.renvodex.android.te2.user.fragment.BaseSupportFragment
import com.renvodex.android.te2.user.model.UserProfile
import com.renvodex.android.te2.user.util.CommonUtil
import com.renvodex.te2.core.api.AccountExistsResponseException
import com.renvodex.te2.core.common.SimpleMessageBottomSheet
import com.renvodex.te2.core.form.FormCheckBox
import com.renvodex.te2.core.form.FormEditText
import com.renvodex.te2.core.model.Module
import com.renvodex.te2.core.util.SpannableText
import com.renvodex.te2.core.util.Views
import com.renvodex.te2.core.util.setClickableSpans
import com.renvodex.te2.core.view.Te2DatePickerDialog
import java.util.ArrayList
import java.util.Calendar
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Host activities may implement InfoModulesListener to receive the legal-page links. The fragment
 * reads the brand info repository and UserModule settings at several points.
 */
class SignUpFragment : BaseSupportFragment() {

    /**
     * Scoped to this fragment. It holds the selected birth date and the phone and date checks the
     * listeners below call.
     */
    private val signUpViewModel: SignUpViewModel by viewModels()

    /**
     * Assigned in onCreateView before the submit listener can run. The listener reads isFormValid
     * from it after asking it to show errors.
     */
    private lateinit var binding: UserSignUpBinding

    /**
     * Theme handed to every date picker this fragment opens.
     */
    private var mDialogTheme = R.style.DialogTheme
    /**
     * Stays false unless newInstance put true in the arguments. It is passed both to the
     * preferences check and to launchPreferencesActivity.
     */
    private var isMultivenue: Boolean = false
    /**
     * Written by the coroutine in onCreateView. The submit click reads its value at click time, so
     * a click before that coroutine finishes uses false.
     */
    var shouldShowUserPreferences: Boolean = false

    var submitButton: Button? = null
    private var dealsCheckBox: FormCheckBox? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val arguments = arguments
        // Arguments are null when the fragment is built without newInstance, and the flag then
        // keeps its default.
        if (arguments != null) {
            isMultivenue = arguments.getBoolean(ARGS_IS_MULTIVENUE, false)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        (inflater.inflate(R.layout.te2_user_fragment_ref_sign_up, container, false) as ConstraintLayout).apply {

            val phoneTextInputEditText: TextInputEditText = findViewById(R.id.phoneTextInputEditText)
            val phoneTextInputLayout = findViewById<TextInputLayout>(R.id.phoneTextInputLayout)
            // Checks only on losing focus, so a field the user never typed in still gets its error
            // when they leave it.
            phoneTextInputEditText.setOnFocusChangeListener { view, hasFocus ->
                if (!hasFocus) {
                    val text = ""
                    val hasText = (view as TextInputEditText).text ?: text
                    if (signUpViewModel.isValidPhoneNumber(hasText.toString())) {
                        phoneTextInputLayout.error = null
                    } else {
                        phoneTextInputLayout.error = getString(R.string.te2_user_error_required_phone)
                    }
                }
            }

            // Runs on every edit, so the error appears or clears while the user types, not only
            // when focus moves.
            phoneTextInputEditText.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(editable: Editable?) {
                    if (signUpViewModel.isValidPhoneNumber(editable.toString())) {
                        phoneTextInputLayout.error = null
                    } else {
                        phoneTextInputLayout.error = getString(R.string.te2_user_error_required_phone)
                    }
                }

                override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {}

            })

            // The same setting decides below whether the submit handler checks the phone at all,
            // so a hidden field never blocks sign-up.
            if (UserModule.getInstance().isPhoneNumberForUserRequired()) {
                phoneTextInputEditText.setVisibility(View.VISIBLE)
                phoneTextInputLayout.setVisibility(View.VISIBLE)
            } else {
                phoneTextInputLayout.setVisibility(View.GONE)
                phoneTextInputEditText.setVisibility(View.GONE)
            }


            val dobTextInputEditText: TextInputEditText = findViewById(R.id.dobTextInputEditText)
            val dobTextInputLayout = findViewById<TextInputLayout>(R.id.dobTextInputLayout)
            // The keyboard is hidden first so it does not cover the picker. The field's text is
            // only ever set from the chosen date.
            dobTextInputEditText.setOnClickListener {
                val imm = this@SignUpFragment.requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(view?.windowToken, 0)
                //show dob dialog on tap on dob inputEditText
                startDatePickerDialog(mDialogTheme)
            }
            // Gaining focus clears focus at once and opens the picker instead of the keyboard.
            // Losing focus checks the view model's stored date, not the field's text.
            dobTextInputEditText.setOnFocusChangeListener { view, hasFocus ->
                if (!hasFocus) {

                    if (signUpViewModel.isValidDateOfBirth()) {
                        dobTextInputLayout.error = null
                    } else {
                        dobTextInputLayout.error = getString(R.string.te2_user_error_required_dob)
                    }

                } else {
                    view?.clearFocus()
                    val imm = this@SignUpFragment.requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(this@SignUpFragment.view?.windowToken, 0)
                    //show dob dialog on view focus
                    startDatePickerDialog(mDialogTheme)
                }
            }

            // The text changes when the observer in onActivityCreated writes the picked date, so
            // each pick re-runs the date check.
            dobTextInputEditText.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(editable: Editable?) {
                    if (signUpViewModel.isValidDateOfBirth()) {
                        dobTextInputLayout.error = null
                    } else {
                        dobTextInputLayout.error = getString(R.string.te2_user_error_required_dob)
                    }
                }
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            })

            if (UserModule.getInstance().isDOBRequired()) {
                dobTextInputEditText.setVisibility(View.VISIBLE)
                dobTextInputLayout.setVisibility(View.VISIBLE)
            } else {
                dobTextInputLayout.setVisibility(View.GONE)
                dobTextInputEditText.setVisibility(View.GONE)
            }

            // Starts checked or unchecked from the email opt-in setting in the module config.
            dealsCheckBox = Views.findView(this, R.id.dealsAndCouponsCheckbox) as FormCheckBox?
            dealsCheckBox?.isChecked = userModuleController.userModuleConfig.isEmailOptIn

            // Built from the inflated layout, which is the receiver of this apply block, so it can
            // reach the form fields.
            binding = UserSignUpBinding(this)

            submitButton = Views.findView(this, R.id.submitButton) as Button?
            submitButton!!.setOnClickListener {

                // Runs first so every form field shows its error, even when the phone or date
                // check below ends the click early.
                binding.validateFormAndShowErrors()

                var dob: String? = null

                // When the phone is required but not valid, the click handler returns and no
                // request is made. When the phone is not required, the value is null.
                val phoneNumber: String? = if (UserModule.getInstance().isPhoneNumberForUserRequired()) {
                    val phone = getValidatePhoneAndShowErrors() ?: return@setOnClickListener
                    phone
                } else null


                // Same gate for the birth date. The value kept is the view model's API-formatted
                // date, not the field text.
                dob = if (UserModule.getInstance().isDOBRequired()) {
                    getValidateDOBAndShowErrors() ?: return@setOnClickListener
                } else null

                // Phone and date were already checked above, so this only covers the fields the
                // binding manages.
                if (binding.isFormValid) {
                    // Values come from the fragment's view by id through FormEditText.value.
                    val passwordVal = (view?.findViewById(R.id.passwordEditText) as FormEditText).value
                    val firstNameVal = (view?.findViewById(R.id.firstNameEditText) as FormEditText).value
                    val lastNameVal = (view?.findViewById(R.id.lastNameEditText) as FormEditText).value
                    val emailVal = (view?.findViewById(R.id.emailEditText) as FormEditText).value
                    // False when the checkbox was not found in the layout.
                    val emailOptIn = dealsCheckBox?.isChecked ?: false
                    // Positional arguments: fields this screen does not collect are null, and
                    // phone and date are null when not required.
                    val userProfile = UserProfile(
                        null,
                        firstNameVal,
                        lastNameVal,
                        emailVal,
                        null,
                        null,
                        phoneNumber,
                        dob,
                        null,
                        emailOptIn,
                        null
                    )
                    // Passes the preferences flag as it stands now, so a later change of the flag
                    // does not affect this request.
                    onRequestSignUp(passwordVal, userProfile, shouldShowUserPreferences)
                }
            }
            // Tied to the fragment's lifecycle and run on the IO dispatcher. Any exception counts
            // as false, so the button keeps its default text and no preferences screen follows.
            lifecycleScope.launch {
                shouldShowUserPreferences = withContext(Dispatchers.IO) {
                    try {
                        signUpViewModel.shouldShowUserPreferences(isMultivenue)
                    } catch (e: Exception) {
                        false
                    }
                }
                if (shouldShowUserPreferences) {
                    submitButton!!.setText(R.string.te2_user_continue)
                }
            }
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The toolbar becomes the action bar before the sign-up toolbar config is applied to the
        // activity.
        val toolbar = view.findViewById<Toolbar>(R.id.toolbar)
        val activity = requireActivity() as AppCompatActivity
        activity.setSupportActionBar(toolbar)
        CommonUtil.applyToolbarConfig(userLayoutProvider.getSignUpToolbarConfig(getActivity()), activity)

        // Result is not used
        UserModule.getInstance().userModuleConfigRepositoryBridge
        // First build with no modules, so the terms and privacy links use their resource URLs
        // until the live data in onActivityCreated delivers modules.
        setDescriptionTextAndSpanables(null)

    }

    /**
     * Adds a link for each legal label whose string is not empty. Terms and privacy use the module
     * from infoModules with a matching id when there is one; otherwise they use a module built
     * from string resources.
     */
    private fun setDescriptionTextAndSpanables(infoModules: List<Module>?) {

        //Setup description
        val termAgreementTextView: TextView = view?.findViewById(R.id.termsAndConditionsText) as TextView
        val spanableText: ArrayList<SpannableText> = ArrayList()

        val brandTcLabel = getString(R.string.te2_user_sign_up_terms_link_text)
        val brandTcUrl = getString(R.string.sign_up_legal_text)

        // The brand terms need both a label and a text. Tapping opens that text in a bottom sheet
        // rather than a web page.
        if (brandTcLabel.isNotEmpty() && brandTcUrl.isNotEmpty()) {
            spanableText.add(SpannableText(brandTcLabel) {
                // Open bottom simple message sheet
                SimpleMessageBottomSheet(requireActivity(), brandTcUrl, true)
            })
        }

        val brandPrivacyPolicyLink = getString(R.string.te2_user_sign_up_brand_privacy_policy_text)
        if (brandPrivacyPolicyLink.isNotEmpty()) {
            spanableText.add(SpannableText(brandPrivacyPolicyLink) {
                // Open web view
                if (requireActivity() is InfoModulesListener) {
                    Module().apply {
                        label = brandPrivacyPolicyLink
                        url = getString(R.string.sign_up_legal_text_brand_privacy_policy_link)
                    }.let { infoModule ->
                        (requireActivity() as InfoModulesListener).loadInfoWebFragment(infoModule)
                    }
                }
            })
        }

        val termConditionName = getString(R.string.te2_user_sign_up_terms_conditions_text)
        val termsConditionId = getString(R.string.te2_user_sign_up_terms_conditions_id)
        // Null when the list is null or no module has the configured id, which selects the
        // resource fallback below.
        val termFromResponse = infoModules?.firstOrNull { it.id == termsConditionId }

        // Example: if the modules contain one whose id equals termsConditionId, that module is
        // opened. If its url is null or empty, no terms link is added at all, and the resource URL
        // is not used.
        if (termFromResponse == null && termConditionName.isNotEmpty()) {
            spanableText.add(SpannableText(termConditionName) {
                // Open web view
                if (requireActivity() is InfoModulesListener) {
                    Module().apply {
                        label = termConditionName
                        id = termsConditionId
                        url = getString(R.string.sign_up_legal_text_term_conditions_link)
                    }.let { infoModule ->
                        (requireActivity() as InfoModulesListener).loadInfoWebFragment(infoModule)
                    }
                }
            })
        } else if (termFromResponse != null && termConditionName.isNotEmpty()) {
            // A module found without a usable url adds no link, unlike the not-found case, which
            // always has a resource URL.
            termFromResponse.url?.let { url ->
                if (url.isNotEmpty()) {
                    spanableText.add(SpannableText(termConditionName) {
                        // Open web view
                        if (requireActivity() is InfoModulesListener) {
                            (requireActivity() as InfoModulesListener).loadInfoWebFragment(termFromResponse)
                        }
                    })
                }
            }
        }

        // Same lookup and fallback rules as the terms link, using the privacy policy id and URL
        // resources.
        val privacyPolicyName = getString(R.string.te2_user_sign_up_privacy_policy_text)
        val privacyPolicyId = getString(R.string.te2_user_sign_up_privacy_policy_id)
        val privacyPolicyFromResponse = infoModules?.firstOrNull { it.id == privacyPolicyId }

        if (privacyPolicyFromResponse == null && privacyPolicyName.isNotEmpty()) {
            spanableText.add(SpannableText(privacyPolicyName) {
                // Open web view
                if (requireActivity() is InfoModulesListener) {
                    Module().apply {
                        label = privacyPolicyName
                        id = privacyPolicyId
                        url = getString(R.string.sign_up_legal_text_privacy_policy_link)
                    }.let { infoModule ->
                        (requireActivity() as InfoModulesListener).loadInfoWebFragment(infoModule)
                    }
                }
            })
        } else if (privacyPolicyFromResponse != null && privacyPolicyName.isNotEmpty()) {
            privacyPolicyFromResponse.url?.let { url ->
                if (url.isNotEmpty()) {
                    spanableText.add(SpannableText(privacyPolicyName) {
                        // Open web view
                        if (requireActivity() is InfoModulesListener) {
                            (requireActivity() as InfoModulesListener).loadInfoWebFragment(privacyPolicyFromResponse)
                        }
                    })
                }
            }
        }

        // Spans are applied to the view's current text turned into a plain string, so a rebuild
        // with new modules replaces the old spans instead of stacking on them.
        termAgreementTextView.text = setClickableSpans(termAgreementTextView.text.toString(), termAgreementTextView.context, R.color.colorNav, spanableText)
        // LinkMovementMethod is needed for the spans to receive taps, and the transparent
        // highlight hides the tap flash.
        termAgreementTextView.movementMethod = LinkMovementMethod.getInstance()
        termAgreementTextView.highlightColor = Color.TRANSPARENT


        // setup sign up agreement description
        val signUpSignInTextView = view?.findViewById(R.id.sign_up_sign_in_text) as TextView
        // Formatted with the venue type from the view model before the sign-in span is matched in
        // it.
        signUpSignInTextView.text = getString(R.string.te2_user_sign_up_sign_in_text, signUpViewModel.getVenueTypeString(requireContext()))
        val spanableSignInText: ArrayList<SpannableText> = ArrayList()

        // The span label is the lowercased sign-in string. A tap opens SignInActivity with the
        // typed email filled in and finishes this activity.
        spanableSignInText.add(SpannableText(getString(R.string.sign_in).lowercase()) {
            val intent = SignInActivity.createIntent(requireContext(), false, (view?.findViewById(R.id.emailEditText) as FormEditText).text.toString())
            startActivity(intent)
            requireActivity().finish()
        })

        signUpSignInTextView.text = setClickableSpans(signUpSignInTextView.text.toString(), signUpSignInTextView.context, R.color.colorNav, spanableSignInText)
        signUpSignInTextView.movementMethod = LinkMovementMethod.getInstance()
        signUpSignInTextView.highlightColor = Color.TRANSPARENT

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Observed with viewLifecycleOwner. Each picked date is written into the field, which
        // fires the date text watcher.
        signUpViewModel.selectedDateOfBirthString.observe(viewLifecycleOwner) { dobString ->
            (view?.findViewById(R.id.dobTextInputEditText) as TextInputEditText).setText(dobString)
        }
        // Each list the brand info live data sends rebuilds both linked texts with the modules it
        // holds.
        lifecycleScope.launch {
            UserModule.getInstance()
                .getUserModuleAppRepositoryBridge()
                .getBrandInfoListItemsLiveData()
                .observe(viewLifecycleOwner) { infoModules ->
                    setDescriptionTextAndSpanables(infoModules)
                }
        }
    }

    /**
     * Returns null when the phone is not required, when the field has no text, or when the number
     * fails validation. The last two also set the field's error, and a valid number clears it.
     */
    fun getValidatePhoneAndShowErrors(): String? {

        if (!UserModule.getInstance().isPhoneNumberForUserRequired()) {
            return null
        }

        val hasText = (view?.findViewById(R.id.phoneTextInputEditText) as TextInputEditText).text

        if (hasText == null) {
            (view?.findViewById(R.id.phoneTextInputLayout) as TextInputLayout).error = getString(R.string.te2_user_error_required_phone)
            return null
        } else {

            val phoneNumber = hasText.toString()

            return if (signUpViewModel.isValidPhoneNumber(phoneNumber)) {
                (view?.findViewById(R.id.phoneTextInputLayout) as TextInputLayout).error = null
                phoneNumber
            } else {
                (view?.findViewById(R.id.phoneTextInputLayout) as TextInputLayout).error = getString(R.string.te2_user_error_required_phone)
                null
            }
        }
    }

    /**
     * Validity comes from the view model's stored date, not the field text. On success it returns
     * the view model's API-formatted date and clears the error.
     */
    fun getValidateDOBAndShowErrors(): String? {

        if (!UserModule.getInstance().isDOBRequired()) {
            return null
        }

        val hasText = (view?.findViewById(R.id.dobTextInputEditText) as TextInputEditText).text

        if (hasText == null) {
            (view?.findViewById(R.id.dobTextInputLayout) as TextInputLayout).error = getString(R.string.te2_user_error_required_dob)
            return null
        } else {

            return if (signUpViewModel.isValidDateOfBirth()) {
                (view?.findViewById(R.id.dobTextInputLayout) as TextInputLayout).error = null
                signUpViewModel.formattedDateOfBirthToApi()
            } else {
                (view?.findViewById(R.id.dobTextInputLayout) as TextInputLayout).error = getString(R.string.te2_user_error_required_dob)
                null
            }
        }
    }

    /**
     * Loading is shown before the request starts. Both the success and the failure paths of the
     * request hide it again.
     */
    fun onRequestSignUp(password: String, profile: UserProfile, showPreferencesScreen: Boolean) {
        showLoading()
        onRequestSignUpAsync(password, profile, showPreferencesScreen)
    }

    /**
     * Runs on Main and suspends in createAccountAsync. Cancellation is rethrown so that a
     * coroutine stopped by the fragment's lifecycle shows no error dialog.
     */
    private fun onRequestSignUpAsync(password: String, profile: UserProfile, showPreferencesScreen: Boolean) = lifecycleScope.launch(Dispatchers.Main) {
        try {

            userModuleController.createAccountAsync(profile, password)
            completeSignUp(showPreferencesScreen)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            e.printStackTrace()
            hideLoading()
            showErrorDialog(e)
        }
    }

    /**
     * The account-exists case, with an activity attached, offers a jump to sign-in. Every other
     * error goes to the base dialog.
     */
    override fun showErrorDialog(throwable: Throwable) {
        if (throwable is AccountExistsResponseException && activity != null) {
            // The shown dialog is stored in alertDialog.
            MaterialAlertDialogBuilder(requireContext(), R.style.UserAlertDialogTheme).apply {
                setTitle(throwable.message)
                setMessage(getString(R.string.te2_user_sign_up_sign_in_text, signUpViewModel.getVenueTypeString(requireContext())))
                setNegativeButton(android.R.string.cancel) { dialogInterface, _ ->
                    dialogInterface.dismiss()
                }
                // Opens sign-in with the email from the form filled in, then finishes this
                // activity.
                setPositiveButton(R.string.sign_in) { dialogInterface, _ ->
                    val intent = SignInActivity.createIntent(requireContext(), false, (view?.findViewById(R.id.emailEditText) as FormEditText).text.toString())
                    startActivity(intent)
                    requireActivity().finish()
                    dialogInterface.dismiss()
                }
            }.show().also { dialog ->
                alertDialog = dialog
            }

        } else super.showErrorDialog(throwable)
    }

    /**
     * Steps in order: hide the keyboard, which needs the view, then hide loading, log the success
     * event and finish the activity. The preferences screen, when asked for, is launched after
     * that from the finishing activity.
     */
    private fun completeSignUp(showPreferencesScreen: Boolean) {
        hideKeyboard()
        hideLoading()
        // Uses the same key that getAnalyticsEventKey returns.
        analyticsManager.registerCallbackSuccessEvent("signUp")
        requireActivity().finish()

        if (showPreferencesScreen) {

            lifecycleScope.launch {

                UserModule.getInstance()
                    .getUserModuleAppRepositoryBridge()
                    .launchPreferencesActivity(requireActivity(), isMultivenue)
            }
        }

    }

    private fun hideKeyboard() {
        //Hide keyboard
        val imm = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // requireView throws if the fragment has no view at this point.
        imm.hideSoftInputFromWindow(requireView().windowToken, 0)
    }

    /**
     * The picker is bounded by the view model's maximum and minimum dates. The chosen date goes to
     * the view model, and its observer then fills the field.
     */
    private fun startDatePickerDialog(theme: Int) {
        val datePickerDialog: Te2DatePickerDialog = Te2DatePickerDialog.newInstance(
            signUpViewModel.getMaxDate(),
            signUpViewModel.getMinDate(),
            theme
        )

        datePickerDialog.setOnDateSetListener { year, monthOfYear, dayOfMonth ->
            val cal = Calendar.getInstance()
            cal.set(Calendar.YEAR, year)
            // Calendar.MONTH is zero-based (0 is January), so monthOfYear must use the same base.
            cal.set(Calendar.MONTH, monthOfYear)
            cal.set(Calendar.DAY_OF_MONTH, dayOfMonth)
            signUpViewModel.setSelectedDate(cal.time)
        }

        // The localized birthday string serves as the fragment tag for the dialog.
        datePickerDialog.show(childFragmentManager, getString(R.string.birthday))
    }

    override fun getAnalyticsEventKey() = "signUp"

    companion object {
        private const val ARGS_IS_MULTIVENUE = "args_is_multivenue"

        /**
         * Stores the flag in the arguments bundle so it survives recreation. onCreate reads it
         * back.
         */
        fun newInstance(isMultivenue: Boolean): SignUpFragment {
            val args = Bundle()
            args.putBoolean(ARGS_IS_MULTIVENUE, isMultivenue)
            val fragment = SignUpFragment()
            fragment.arguments = args
            return fragment
        }

    }
}
