/*
 * Each screen carries the arguments its destination needs; plain classes, so two screens holding
 * equal values are not equal.
 */
package com.renvodex.android.te2.user.navigation

/**
 * The user module's screens a host activity shows.
 */
sealed class UserModuleScreen {
    class AccountOverviewScreen(val userUuid: String, val isComingFromMultiVenue: Boolean) : UserModuleScreen()
    class PreSignInScreen(val isComingFromMultiVenue: Boolean) : UserModuleScreen()
    class EditProfileScreen(val userUuid: String, val isComingFromMultiVenue: Boolean) : UserModuleScreen()
}
