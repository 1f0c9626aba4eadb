/*
 * Shows the sign-up fragment, passing it the multi-venue flag from the intent that createIntent
 * builds. It also acts as that fragment's InfoModulesListener, opening info pages outside the app.
 */
package com.renvodex.android.te2.user.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.net.Uri
import com.renvodex.android.te2.user.fragment.signup.InfoModulesListener
import com.renvodex.android.te2.user.fragment.signup.SignUpFragment
import com.renvodex.te2.core.model.Module

/**
 * Hosts the sign-up form; its legal links open in the browser.
 */
class SignUpActivity : BaseActivity(), InfoModulesListener {

    /**
     * False when the intent carries no such extra.
     */
    val isComingFromMultivenue: Boolean
        get() = intent.getBooleanExtra(EXTRA_IS_COMING_FROM_MULTI_VENUE, false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        addFragmentToContentView(SignUpFragment.newInstance(intent.getBooleanExtra(EXTRA_IS_COMING_FROM_MULTI_VENUE, false)))
    }

    /**
     * A module without a URL is ignored; otherwise the URL goes to whichever app handles
     * ACTION_VIEW for it, so the page opens outside this activity.
     */
    override fun loadInfoWebFragment(infoModule: Module) {
        val url = infoModule.url ?: return
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    /**
     * Up behaves exactly like the back button.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    companion object {
        private const val EXTRA_IS_COMING_FROM_MULTI_VENUE = "IS_COMING_FROM_MULTI_VENUE"

        fun createIntent(context: Context, isComingFromMultiVenue: Boolean): Intent =
                Intent(context, SignUpActivity::class.java).putExtra(EXTRA_IS_COMING_FROM_MULTI_VENUE, isComingFromMultiVenue)
    }
}
