/*
 * Collects an email address for a password reset, checks it as the user types, and sends it
 * through userModuleController on an I/O thread while a loading indicator shows. The config flag
 * isPasswordResetVerificationEnabled sets both the screen texts and what happens after success.
 * With the flag on, ForgotPasswordVerificationActivity opens and its result is passed on to the
 * host activity. With it off, a bottom sheet confirms the send, and closing it finishes the host
 * with RESULT_OK. Build instances with newInstance, because onCreateView reads the email from
 * required arguments.
 */
package com.renvodex.android.te2.user.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.renvodex.android.te2.user.R
import com.renvodex.android.te2.user.activity.ForgotPasswordVerificationActivity
import com.renvodex.android.te2.user.model.NoCachedEmailException
import com.renvodex.android.te2.user.util.CommonUtil
import com.renvodex.android.te2.user.util.EmailValidator
import com.renvodex.te2.core.common.SimpleTextWatcher
import com.trello.rxlifecycle2.android.FragmentEvent
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Tapping the submit button and pressing the keyboard's Done action both lead to
 * sendForgotPasswordRequest, and each passes through validateEmail first.
 */
class ForgotPasswordFragment : BaseSupportFragment() {

    private lateinit var emailEditText: TextInputEditText
    private lateinit var submitButton: Button
    private lateinit var textInputLayout: TextInputLayout

    private lateinit var forgotPasswordTitle: TextView
    private lateinit var forgotPasswordMessage: TextView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.te2_user_default_forgot_password, container, false)

        emailEditText = view.findViewById<View>(R.id.email_input) as TextInputEditText
        submitButton = view.findViewById<View>(R.id.submit) as Button
        textInputLayout = view.findViewById<View>(R.id.text_input_layout_email) as TextInputLayout

        forgotPasswordTitle = view.findViewById(R.id.forgot_password_title)
        forgotPasswordMessage = view.findViewById(R.id.forgot_password_message)
        val userModuleConfig = userModuleController.userModuleConfig
        if (userModuleConfig.isPasswordResetVerificationEnabled) {
            forgotPasswordTitle.setText(R.string.te2_user_account_verification_code_sent)
            forgotPasswordMessage.setText(R.string.te2_user_reset_password_verification_code_message)
            submitButton.setText(R.string.te2_user_send_email_verification_code)
        }
        emailEditText.addTextChangedListener(createEmailWatcher())

        // requireArguments throws when no arguments were set, so the fragment must come from
        // newInstance. A null or empty email leaves the field blank. The watcher is attached
        // before setText, so a prefilled invalid address shows its error at once.
        val emailFromArgs = requireArguments().getCharSequence(ARG_EMAIL)
        if (!TextUtils.isEmpty(emailFromArgs)) {
            emailEditText.setText(emailFromArgs)
        }

        // Done submits only while the button is enabled. Returning true consumes the action, and
        // returning false leaves it to the default handling.
        emailEditText.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE && submitButton.isEnabled) {
                submitButton.callOnClick()
                return@setOnEditorActionListener true
            }
            return@setOnEditorActionListener false
        }

        // When a user UUID is emitted, the email field is dimmed and its background is made
        // transparent. The subscription is disposed at DESTROY.
        userModuleController.fetchUserUuidMaybe()
            .observeOn(AndroidSchedulers.mainThread())
            .compose<String>(bindUntilEvent(FragmentEvent.DESTROY))
            .doOnError { }
            .subscribe { userUuid ->
                emailEditText.isEnabled = userUuid == null
                emailEditText.alpha = 0.5f
                emailEditText.setBackgroundColor(ContextCompat.getColor(requireContext(), android.R.color.transparent))
            }

        submitButton.setOnClickListener {
            // Validates again at click time because the watcher fires only on edits. For example,
            // tapping submit on a field that was never touched shows the required-email error and
            // sends nothing.
            if (validateEmail(emailEditText.text!!)) {
                analyticsManager.registerClickEvent("sendEmail")
                CommonUtil.dismissKeyboard(requireActivity())
                sendForgotPasswordRequest()
            }
        }

        // Here `activity` is still the fragment's own property, since the local val of the same
        // name is declared only on the next lines.
        val config = userLayoutProvider.getForgotPasswordToolbarConfig(activity)
        val toolbar = view.findViewById<Toolbar>(R.id.toolbar)
        val activity = activity as AppCompatActivity?
        activity!!.setSupportActionBar(toolbar)
        CommonUtil.applyToolbarConfig(config, activity)

        return view
    }

    private fun createEmailWatcher(): SimpleTextWatcher {
        return object : SimpleTextWatcher() {
            override fun onTextChanged(
                s: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {
                validateEmail(s)
            }
        }
    }

    /**
     * Returns whether the address is valid and also updates the layout's error state as a side
     * effect. The watcher ignores the return value, while the click handler uses it to decide
     * whether to send.
     */
    private fun validateEmail(s: CharSequence): Boolean {
        return if (EmailValidator.isValidEmail(s.toString())) {
            textInputLayout.error = null
            textInputLayout.isErrorEnabled = false
            true
        } else {
            textInputLayout.error = getString(R.string.te2_user_error_required_email)
            textInputLayout.isErrorEnabled = true
            false
        }
    }

    /**
     * The request is bound to STOP, so its callbacks are dropped when the fragment stops. Hiding
     * the loading indicator here stops it from staying visible.
     */
    override fun onStop() {
        super.onStop()
        hideLoading()
    }

    private fun sendForgotPasswordRequest() {
        // The catch covers only a NoCachedEmailException thrown while the chain is built. Errors
        // emitted by the stream go to the error callback instead.
        try {
            val emailAddress = emailEditText.text!!.toString()
            userModuleController.sendForgotPasswordRequest(emailAddress)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent<Any>(FragmentEvent.STOP))
                .doOnSubscribe { showLoading() }
                .subscribe({
                    hideLoading()
                    handleSendForgotPasswordSuccess(emailAddress)
                }) { throwable ->
                    hideLoading()
                    handleSendForgotPasswordError(throwable)
                }
        } catch (e: NoCachedEmailException) {
            hideLoading()
        }
    }

    /**
     * The flag is read again at send time, so the path taken matches the texts chosen in
     * onCreateView.
     */
    private fun handleSendForgotPasswordSuccess(emailAddress: String) {
        val userModuleConfig = userModuleController.userModuleConfig
        if (userModuleConfig.isPasswordResetVerificationEnabled) {
            val intent = ForgotPasswordVerificationActivity.createIntent(requireContext(), emailAddress)
            startActivityForResult(intent, VERIFICATION_REQUEST_CODE)
        } else {
            showSuccessDialog()
        }
    }

    private fun handleSendForgotPasswordError(throwable: Throwable) {
        showErrorDialog(throwable)
    }

    private fun showSuccessDialog() {
        val bottomSheetDialog = BottomSheetDialog(requireContext())
        val contentView = createDialogContentView(bottomSheetDialog)
        disableBottomSheetDragBehavior(contentView)
        bottomSheetDialog.setContentView(contentView)
        // Turning off cancelling and outside touches leaves the dismiss button as the way to close
        // the sheet, and closing it returns RESULT_OK to the caller.
        bottomSheetDialog.setCancelable(false)
        bottomSheetDialog.setCanceledOnTouchOutside(false)
        bottomSheetDialog.setOnDismissListener {
            requireActivity().setResult(Activity.RESULT_OK)
            requireActivity().finish()
        }
        bottomSheetDialog.show()
    }

    /**
     * Disabling drag of bottom sheet.
     */
    private fun disableBottomSheetDragBehavior(contentView: View) {
        val parent = contentView.parent as? View
        parent?.let {
            val behavior = BottomSheetBehavior.from(it)
            // When a drag begins, the callback forces the state back to collapsed.
            behavior?.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                override fun onStateChanged(bottomSheet: View, newState: Int) {
                    if (newState == BottomSheetBehavior.STATE_DRAGGING) {
                        behavior.state = BottomSheetBehavior.STATE_COLLAPSED
                    }
                }

                override fun onSlide(bottomSheet: View, slideOffset: Float) {
                }
            })
        }
    }

    private fun createDialogContentView(bottomSheetDialog: BottomSheetDialog): View {
        val contentView = requireActivity().layoutInflater.inflate(R.layout.dialog_alert_message, null)

        val buttonDismiss = contentView.findViewById<View>(R.id.buttonDismiss)
        val messageText = contentView.findViewById<TextView>(R.id.textMessage)

        // The message is built from the field's text at the moment the dialog is created, and that
        // text is the address that was just sent.
        val message = resources.getString(R.string.te2_user_forgot_password_success_dialog_message, emailEditText.text)
        messageText.text = message

        buttonDismiss.setOnClickListener { bottomSheetDialog.dismiss() }

        return contentView
    }

    /**
     * Only the verification request is handled. RESULT_OK and RESULT_CANCELED are passed to the
     * host activity, which then finishes. Any other result code leaves the screen open. super is
     * called in every case.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == VERIFICATION_REQUEST_CODE) {
            when (resultCode) {
                Activity.RESULT_OK -> {
                    activity?.apply {
                        setResult(Activity.RESULT_OK)
                        finish()
                    }
                }
                Activity.RESULT_CANCELED -> {
                    activity?.apply {
                        setResult(Activity.RESULT_CANCELED)
                        finish()
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun getAnalyticsEventKey(): String {
        return ANALYTICS_EVENT_KEY
    }

    companion object {

        private const val ANALYTICS_EVENT_KEY = "forgotPassword"
        private const val ARG_EMAIL = "ARG_EMAIL"
        /**
         * Matches the result of the verification activity in onActivityResult.
         */
        private const val VERIFICATION_REQUEST_CODE = 1001

        @JvmStatic
        fun newInstance(email: CharSequence?): ForgotPasswordFragment {
            val fragment = ForgotPasswordFragment()
            val args = Bundle()
            args.putCharSequence(ARG_EMAIL, email)
            fragment.arguments = args
            return fragment
        }
    }
}
