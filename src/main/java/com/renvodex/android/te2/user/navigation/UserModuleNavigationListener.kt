/*
 * The host receives a UserModuleScreen and decides how to show it.
 */
package com.renvodex.android.te2.user.navigation

/**
 * Implemented by the activity that hosts the user module's screens.
 */
interface UserModuleNavigationListener {
    fun showUserModuleScreen(screen: UserModuleScreen)
}
