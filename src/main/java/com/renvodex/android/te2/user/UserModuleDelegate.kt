/*
 * Lists the callbacks the user module makes to the host: sign-in and sign-out notifications and
 * decisions, authentication requests, profile and account events, and title changes.
 */
package com.renvodex.android.te2.user

import com.renvodex.android.te2.user.model.UserProfile
import com.renvodex.te2.core.DataCallback
import com.renvodex.te2.core.auth.model.AuthRequest
import com.renvodex.te2.core.model.TransactionResponse
import com.renvodex.te2.core.model.User

/**
 * What the host app does for the user module: authentication and the sign-in, sign-out and account events.
 */
interface UserModuleDelegate {
    fun onUserSignIn(user: User)
    fun onUserSignOut(throwable: Throwable?)
    /**
     * Nullable, unlike shouldSignOutUser, so callers must handle a missing response.
     */
    fun shouldSignInUser(): TransactionResponse?
    fun shouldSignOutUser(): TransactionResponse
    /**
     * The result arrives later through the callback, not as a return value.
     */
    fun requestAuthenticate(authRequest: AuthRequest, callback: DataCallback<String>)
    fun signInDenied()
    fun signInForced()
    fun onProfileChange(userProfile: UserProfile)
    fun showTitle(title: String, backButton: Boolean)
    fun onAccountCreated(uuid: String, email: String, accessToken: String, refreshToken: String)
    fun onAccountValidated(uuid: String, email: String, accessToken: String, refreshToken: String)
    fun onSignUpSuccess()
}
