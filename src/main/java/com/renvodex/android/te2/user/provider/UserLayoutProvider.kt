/*
 * Gives each user module screen a ToolbarConfig with the back button shown. Only sign-in has a
 * title, read from resources and null when the context is null. Through
 * CommonUtil.applyToolbarConfig a null title leaves the action bar's current title.
 */
package com.renvodex.android.te2.user.provider

import android.content.Context
import com.renvodex.android.te2.user.R
import com.renvodex.android.te2.user.viewmodel.ToolbarConfig

/**
 * The toolbars of the user module's screens.
 */
open class UserLayoutProvider {

    open fun getSignInToolbarConfig(context: Context?): ToolbarConfig =
            ToolbarConfig(context?.getString(R.string.sign_in), true)

    open fun getSignUpToolbarConfig(context: Context?): ToolbarConfig = ToolbarConfig(null, true)

    open fun getForgotPasswordToolbarConfig(context: Context?): ToolbarConfig = ToolbarConfig(null, true)

    open fun getForgotPasswordVerificationToolbarConfig(context: Context?): ToolbarConfig = ToolbarConfig(null, true)

    open fun getResetPasswordToolbarConfig(context: Context?): ToolbarConfig = ToolbarConfig(null, true)
}
