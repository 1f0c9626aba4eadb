/*
 * The sign-up form hands the chosen legal Module to the host activity.
 */
package com.renvodex.android.te2.user.fragment.signup

import com.renvodex.te2.core.model.Module

/**
 * Implemented by the activity that opens the sign-up form's legal links.
 */
interface InfoModulesListener {
    fun loadInfoWebFragment(infoModule: Module)
}
