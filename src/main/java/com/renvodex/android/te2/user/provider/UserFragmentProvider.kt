/*
 * Open, so a subclass can return another fragment; the default hands the possibly null email to
 * ForgotPasswordFragment.newInstance.
 */
package com.renvodex.android.te2.user.provider

import androidx.fragment.app.Fragment
import com.renvodex.android.te2.user.fragment.ForgotPasswordFragment

/**
 * The fragments the user module's activities host.
 */
open class UserFragmentProvider {

    open fun getForgotPasswordFragment(emailAddress: CharSequence?): Fragment = ForgotPasswordFragment.newInstance(emailAddress)
}
