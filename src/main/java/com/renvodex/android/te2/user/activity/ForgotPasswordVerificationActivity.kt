/*
 * Finishes a password reset from a one-time code and a new password for the email passed in the
 * intent. onCreate builds the view model and the data binding, then wires up validation. The
 * password field shows a tooltip while it is invalid and focused, and an inline error once it
 * loses focus. When Submit finds both fields valid, the reset request and then a sign-in run on an
 * IO thread; success closes the screen with RESULT_OK, and failure shows an error dialog. A footer
 * link resends the code, and back or Up raise a leave-confirmation notification instead of
 * closing.
 */
package com.renvodex.android.te2.user.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.databinding.DataBindingUtil

import com.renvodex.android.te2.user.R
import com.renvodex.android.te2.user.databinding.Te2UserActivityForgotPasswordVerificationBinding
import com.renvodex.android.te2.user.model.NoCachedEmailException
import com.renvodex.android.te2.user.util.CommonUtil
import com.renvodex.android.te2.user.viewmodel.ForgotPasswordVerificationViewModel
import com.renvodex.android.te2.user.viewmodel.ToolbarConfig
import com.renvodex.te2.core.common.SimpleTextWatcher
import com.renvodex.te2.core.form.FormEditText
import com.trello.rxlifecycle2.android.ActivityEvent

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class ForgotPasswordVerificationActivity : BaseActivity() {

    lateinit var binding: Te2UserActivityForgotPasswordVerificationBinding

    lateinit var viewModel: ForgotPasswordVerificationViewModel

    /**
     * This email is used by the view model, the resend request and both the reset and sign-in
     * calls.
     */
    private lateinit var email: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (intent.extras != null) {
            // The !! throws if the intent has extras but no string under EXTRA_EMAIL_KEY.
            email = intent.getStringExtra(EXTRA_EMAIL_KEY)!!
        }

        val context: Context = this

        viewModel = ForgotPasswordVerificationViewModel(context, email)

        binding = DataBindingUtil.setContentView(this, R.layout.te2_user_activity_forgot_password_verification)
        with(binding) {
            verification = viewModel

            // set focus listener on password text field
            passwordEditText.setOnFocusChangeListener { _, hasFocus ->
                val isValid = passwordEditText.isValid
                // Example: an invalid password while the field is focused gives no error and shows
                // the tooltip. When focus moves away, the error appears and the tooltip hides. A
                // valid value clears both.
                passwordTextInputLayout.error = if (isValid || hasFocus) null else getString(R.string.te2_user_password_invalid_entry)
                passwordTextInputLayout.isErrorEnabled = !isValid && !hasFocus
                showTooltip(!isValid && hasFocus)
            }

            passwordEditText.addTextChangedListener(object : SimpleTextWatcher() {
                override fun afterTextChanged(s: Editable) {
                    // After every edit the tooltip stays visible while the value is invalid and
                    // hides as soon as it becomes valid.
                    showTooltip(!passwordEditText.isValid)
                }
            })

            val rootView = findViewById<ViewGroup>(android.R.id.content)
            // Each time the layout changes, for instance when the keyboard opens, the visible
            // tooltip is scrolled back into view.
            rootView.viewTreeObserver.addOnGlobalLayoutListener {
                if (tooltip.visibility == View.VISIBLE) {
                    val r = Rect()
                    tooltip.getDrawingRect(r)
                    rootView.requestChildRectangleOnScreen(tooltip, r, false)
                }
            }

            // set click listener on Submit button
            submitButton.setOnClickListener {
                // Both fields are checked without stopping at the first failure, so both errors
                // can show at once.
                var isFormValid = true
                if (!otpTextInputLayout.isValid) {
                    (otpTextInputLayout.editText as FormEditText).isErrorEnabled = true
                    isFormValid = false
                }

                if (!passwordEditText.isValid) {
                    isFormValid = false
                    // While the field is focused the tooltip already explains the problem, so the
                    // inline error is only set when the field is not focused, which matches the
                    // focus listener.
                    if (!passwordEditText.hasFocus()) {
                        passwordTextInputLayout.error = getString(R.string.te2_user_password_invalid_entry)
                        passwordTextInputLayout.isErrorEnabled = true
                    }
                }
                if (isFormValid) {
                    analyticsManager.registerClickEvent("resetPassword")
                    sendForgotPasswordVerification()
                }
            }

            //Setup toolbar
            val toolbarConfig: ToolbarConfig = userLayoutProvider.getForgotPasswordVerificationToolbarConfig(context)
            // Once the toolbar is the action bar, its Up arrow reaches onOptionsItemSelected as
            // android.R.id.home.
            setSupportActionBar(toolbar)
            CommonUtil.applyToolbarConfig(toolbarConfig, this@ForgotPasswordVerificationActivity)

            // set click listener on notification dialog button
            dismissButton.setOnClickListener { viewModel.hideNotification() }

            // This button leaves the screen with RESULT_CANCELED, and the Yes button below keeps
            // the user on it.
            notificationNoButton.setOnClickListener {
                analyticsManager.registerClickEvent("leaveNotificationYes")
                setResult(Activity.RESULT_CANCELED)
                finish()
            }

            notificationYesButton.setOnClickListener {
                analyticsManager.registerClickEvent("leaveNotificationNo")
                viewModel.hideNotification()
            }

            // set click listener on overlay view
            overlay.setOnClickListener { viewModel.hideNotification() }

            //Setup "Resend Code" view
            setupResendMessage()
        }
    }

    override fun onResume() {
        super.onResume()
        analyticsManager.registerPageViewEvent("forgotPasswordVerification", null)
    }

    private fun showTooltip(show: Boolean) {
        binding.tooltip.visibility = if (show) View.VISIBLE else View.GONE
    }

    private fun setupResendMessage() {
        // The link text is placed inside the footer sentence and also passed to linkify as the
        // part to make clickable.
        val resendConstant = getString(R.string.te2_user_forgot_password_verification_footer_link)
        val resendFullString = getString(R.string.te2_user_forgot_password_verification_footer, resendConstant)
        val resendSpannableString = SpannableStringBuilder(resendFullString)

        CommonUtil.linkify(
                {
                    try {
                        analyticsManager.registerClickEvent("resendVerificationCode")

                        // The request runs on IO and delivers on the main thread, and it is
                        // dropped at onStop. The loading indicator is shown on subscribe and
                        // hidden when the request ends.
                        val resendForgotPasswordRequestObservable = userModuleController
                                .sendForgotPasswordRequest(email)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .compose(bindUntilEvent<Any>(ActivityEvent.STOP))
                                .doOnSubscribe { showLoading() }
                                .doOnTerminate { hideLoading() }

                        resendForgotPasswordRequestObservable.subscribe(
                                { viewModel.showResendNotification() },
                                { throwable ->
                                    showErrorDialog(throwable)
                                }
                        )
                    } catch (e: NoCachedEmailException) {
                        // This catch covers only an exception thrown while the observable is
                        // built. Errors emitted later go to showErrorDialog.
                        hideLoading()
                    }
                },
                resendSpannableString,
                resendConstant,
                false
        )

        with(binding.resendTextView) {
            // Without LinkMovementMethod the clickable span would not receive taps.
            movementMethod = LinkMovementMethod()
            text = resendSpannableString
        }
    }

    private fun sendForgotPasswordVerification() {
        // Both values are read at submit time, after validation has passed.
        val oneTimePassword = binding.otpTextInputLayout.value
        val newPassword = binding.passwordTextInputLayout.value

        // A NoCachedEmailException thrown while building these observables is caught and ignored,
        // leaving the screen unchanged with no loading shown.
        try {
            val resetPasswordObservable = userModuleController.resetPassword(
                    email,
                    newPassword,
                    oneTimePassword
            )
            // The sign-in observable is created here, but concat subscribes to it only after the
            // reset completes. A reset error ends the chain, so sign-in never runs.
            val signInObservable = userModuleController.getSignInObservable(email, newPassword)

            // FYI: Concat guarantees execution of each Observable in the order they are passed. Concat will start execution of the subsequent
            // Observable once the preceding Observable has completed
            val resetPasswordThenSignInObservable = Observable.concat(resetPasswordObservable.toObservable(), signInObservable)

            resetPasswordThenSignInObservable
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(bindUntilEvent(ActivityEvent.DESTROY))
                    .doOnSubscribe { showLoading() }
                    .doOnTerminate { hideLoading() }
                    .subscribe(
                            { handleResetSuccess() },
                            { throwable -> handleResetFailure(throwable) }
                    )
        } catch (e: NoCachedEmailException) {
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Up does not close the screen but shows the leave confirmation.
        if (item.itemId == android.R.id.home) {
            viewModel.showLeaveNotification()
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        // The first back press closes an open notification and otherwise shows the leave prompt.
        // The screen is only left through the prompt's leave button or a successful reset.
        if (viewModel.isShowNotification) {
            viewModel.hideNotification()
        } else {
            viewModel.showLeaveNotification()
        }
    }

    private fun handleResetSuccess() {
        // return to previous activity
        setResult(Activity.RESULT_OK)
        finish()
    }

    private fun handleResetFailure(throwable: Throwable) {
        showErrorDialog(throwable)
    }

    companion object {
        private const val EXTRA_EMAIL_KEY = "email"

        @JvmStatic
        fun createIntent(context: Context, email: String): Intent {
            val intent = Intent(context, ForgotPasswordVerificationActivity::class.java)
            intent.putExtra(EXTRA_EMAIL_KEY, email)
            return intent
        }
    }
}
