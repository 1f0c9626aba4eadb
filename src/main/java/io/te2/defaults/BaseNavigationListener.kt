/*
 * Declares the callbacks a host screen implements: its title and back arrow, bottom bar
 * visibility, message display, and reactions to sign-in and sign-up.
 */
package io.te2.defaults

import androidx.appcompat.app.AppCompatActivity

/**
 * The screen the application currently routes user-module and plugin callbacks to
 * (BaseApplication.navigationListener).
 */
interface BaseNavigationListener {

    fun showTitle(title: String?, showBack: Boolean)

    fun showMessagesOnResume()

    fun onLoginSuccess()

    fun onSignUpSuccess()

    fun resetUserModuleFragment()

    fun showBottomNavigation(shouldShowBottomNavigation: Boolean)

    fun showCarFinder(activity: AppCompatActivity)
}
