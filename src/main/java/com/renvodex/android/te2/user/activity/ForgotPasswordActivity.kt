/*
 * Shows the forgot-password fragment from userFragmentProvider, filled in with an email taken from
 * the launching intent, and records a ForgotPassword analytics item on creation. createIntent
 * packs three extras: the animate flag, the email and the multi-venue flag. onCreate reads them
 * back, and it reads the multi-venue flag before super.onCreate so the flag is already set while
 * the base class runs its setup. Up navigation cancels the screen, and when the animate flag is
 * set it plays a slide-out-bottom transition.
 */
package com.renvodex.android.te2.user.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.google.firebase.analytics.FirebaseAnalytics
import com.renvodex.android.te2.user.R
import com.renvodex.android.te2.user.analytics.UserAnalytics

/**
 * Activity hosting the forgot password screen.
 */
class ForgotPasswordActivity : BaseActivity() {

    private val firebaseAnalytics: FirebaseAnalytics by lazy {
        FirebaseAnalytics.getInstance(application) }

    /**
     * Decides whether closing through Up plays the slide-out animation. It is false when the extra
     * is missing.
     */
    private var animateFlag = false
    var isComingFromMultivenue = false
    override fun onCreate(savedInstanceState: Bundle?) {
        // Read before super.onCreate
        isComingFromMultivenue = intent.getBooleanExtra(IS_COMING_FROM_MULTI_VENUE, false)
        super.onCreate(savedInstanceState)
        animateFlag = intent.getBooleanExtra(EXTRA_ANIMATE_FLAG, false)
        // This may be null, because createIntent accepts a null email, and it is handed to the
        // fragment as is.
        val email = intent.getCharSequenceExtra(EXTRA_FORGOT_PASSWORD_EMAIL)
        addFragmentToContentView(userFragmentProvider.getForgotPasswordFragment(emailAddress = email))
        UserAnalytics.sendUserAnalyticsItem(this, UserAnalytics.UserAnalyticsItem.ForgotPassword)

    }

    override fun onSupportNavigateUp(): Boolean {
        // The caller gets RESULT_CANCELED. The transition is overridden after finish() so that it
        // applies to this closing.
        setResult(Activity.RESULT_CANCELED)
        finish()

        if (animateFlag) {
            overridePendingTransition(R.anim.stay, R.anim.slide_out_bottom)
        }

        return true
    }

    companion object {
        private const val EXTRA_ANIMATE_FLAG = "extra-animate-finish-flag"
        const val EXTRA_FORGOT_PASSWORD_EMAIL = "extra-forgot-password-email"
        const val IS_COMING_FROM_MULTI_VENUE = "IS_COMING_FROM_MULTI_VENUE"

        /**
         * isComingFromMultivenue defaults to false, so callers that leave it out get the plain
         * flow.
         */
        fun createIntent(activity: Activity, animate: Boolean, email: CharSequence?,isComingFromMultivenue:Boolean = false): Intent {
            val intent = Intent(activity, ForgotPasswordActivity::class.java)
            intent.putExtra(EXTRA_ANIMATE_FLAG, animate)
            intent.putExtra(EXTRA_FORGOT_PASSWORD_EMAIL, email)
            intent.putExtra(IS_COMING_FROM_MULTI_VENUE,isComingFromMultivenue)
            return intent
        }
    }
}
