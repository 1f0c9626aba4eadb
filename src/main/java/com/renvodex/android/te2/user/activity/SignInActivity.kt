/*
 * Shows the sign-in form in a fragment and, when that fragment reports a sign-in, runs the
 * controller's sign-in stream, finishing with RESULT_OK once it succeeds. The two extras that
 * createIntent puts in are read from the intent each time they are needed. The multi-venue flag
 * goes both into the fragment's arguments and into the forgot-password intent, and the email
 * pre-fills the form. Navigating up finishes with RESULT_CANCELED, so a caller that started this
 * activity for a result can tell a cancel from a sign-in.
 */
package com.renvodex.android.te2.user.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.renvodex.android.te2.user.fragment.SignInFragment2
import com.renvodex.android.te2.user.util.CommonUtil
import com.trello.rxlifecycle2.android.ActivityEvent

/**
 * Hosts the sign-in form and signs in with the email and password it gives.
 */
class SignInActivity : BaseActivity(), SignInFragment2.Presenter {

    /**
     * Reads the extra on every access, giving false when the activity was started without it.
     */
    val isComingFromMultivenue: Boolean
        get() = intent.getBooleanExtra(EXTRA_IS_COMING_FROM_MULTI_VENUE, false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The fragment gets the flag and the email as arguments; the email argument is null when
        // createIntent was called without one.
        addFragmentToContentView(SignInFragment2().apply {
            arguments = Bundle().apply {
                putBoolean(SignInFragment2.ARGS_IS_MULTIVENUE_FRAGMENT, intent.getBooleanExtra(EXTRA_IS_COMING_FROM_MULTI_VENUE, false))
                putString(SignInFragment2.ARG_EMAIL, intent.getStringExtra(EXTRA_EMAIL))
            }
        })
    }

    override fun onForgotPasswordClicked(email: String?) {
        startActivity(ForgotPasswordActivity.createIntent(this, false, email,
                intent.getBooleanExtra(EXTRA_IS_COMING_FROM_MULTI_VENUE, false)))
    }

    override fun onSignInClicked(email: String, password: String) {
        // Loading shows on subscribe. On success the loading is hidden, a callback-success event
        // keyed "signIn" is sent, and the activity returns RESULT_OK. Binding until DESTROY drops
        // the outcome if the activity is destroyed first, and any error goes to showErrorDialog.
        userModuleController.getSignInObservable(email, password)
                .compose(CommonUtil.applyStreamSchedulersToObservable())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .doOnSubscribe { showLoading() }
                .subscribe({
                    hideLoading()
                    analyticsManager.registerCallbackSuccessEvent("signIn")
                    setResult(Activity.RESULT_OK)
                    finish()
                }, { throwable -> showErrorDialog(throwable) })
    }

    override fun onSupportNavigateUp(): Boolean {
        setResult(Activity.RESULT_CANCELED)
        finish()
        return true
    }

    companion object {
        private const val EXTRA_IS_COMING_FROM_MULTI_VENUE = "IS_COMING_FROM_MULTI_VENUE"
        private const val EXTRA_EMAIL = "EXTRA_EMAIL"

        fun createIntent(context: Context, isComingFromMultiVenue: Boolean, email: String? = null): Intent =
                Intent(context, SignInActivity::class.java)
                        .putExtra(EXTRA_IS_COMING_FROM_MULTI_VENUE, isComingFromMultiVenue)
                        .putExtra(EXTRA_EMAIL, email)
    }
}
