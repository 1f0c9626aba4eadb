/*
 * Shows ResetPasswordFragment as the whole screen and, when it reports a filled form, sends both
 * passwords through the controller's changePassword on an IO thread. Success returns RESULT_OK and
 * closes the screen; failure clears the form and shows an error dialog.
 */
package com.renvodex.android.te2.user.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.renvodex.android.te2.user.fragment.ResetPasswordFragment
import com.trello.rxlifecycle2.android.ActivityEvent
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Hosts the password form opened from the edit-profile screen: the current and the new password
 * change the signed-in user's password, then the screen closes.
 */
class EditPasswordActivity : BaseActivity(), ResetPasswordFragment.Listener {

    var isComingFromMultiVenue = false

    override fun onCreate(savedInstanceState: Bundle?) {
        // Read before super.onCreate, defaulting to false when the extra is missing.
        isComingFromMultiVenue = intent.getBooleanExtra(EXTRA_IS_COMING_FROM_MULTI_VENUE, false)
        super.onCreate(savedInstanceState)
        // The base class skips this on recreation when a fragment is already restored.
        addFragmentToContentView(ResetPasswordFragment.newInstance())
    }

    override fun onResetPasswordFormReady(tempPassword: String, newPassword: String) {
        // Results come back on the main thread and the subscription ends at DESTROY, so callbacks
        // stop once the activity is destroyed; doOnSubscribe shows loading as the call starts.
        userModuleController.changePassword(tempPassword, newPassword)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent<Any>(ActivityEvent.DESTROY))
                .doOnSubscribe { showLoading() }
                .subscribe({
                    hideLoading()
                    setResult(Activity.RESULT_OK)
                    finish()
                }) { throwable ->
                    (supportFragmentManager.findFragmentById(android.R.id.content) as? ResetPasswordFragment)?.clearTextFields()
                    showErrorDialog(throwable)
                }
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    companion object {
        private const val EXTRA_USER_ID = "EXTRA_USER_ID"
        private const val EXTRA_IS_COMING_FROM_MULTI_VENUE = "IS_COMING_FROM_MULTI_VENUE"

        /**
         * Builds the launch intent with the user id and the multi-venue flag under the keys above.
         */
        fun createIntent(context: Context, userId: String, isComingFromMultiVenue: Boolean): Intent =
                Intent(context, EditPasswordActivity::class.java)
                        .putExtra(EXTRA_USER_ID, userId)
                        .putExtra(EXTRA_IS_COMING_FROM_MULTI_VENUE, isComingFromMultiVenue)
    }
}
