package com.renvodex.android.te2.user

import com.renvodex.android.te2.user.model.UserProfile
import com.renvodex.te2.core.DataCallback
import com.renvodex.te2.core.auth.model.AuthRequest
import com.renvodex.te2.core.model.TransactionResponse
import com.renvodex.te2.core.model.User

/**
 * What the user module asks of the app: authentication, and news of accounts and sign-in state.
 */
interface UserModuleDelegate {

    fun onAccountCreated(uuid: String, email: String, accessToken: String, refreshToken: String)

    fun onAccountValidated(uuid: String, email: String, accessToken: String, refreshToken: String)

    fun onSignUpSuccess()

    fun onUserSignIn(user: User)

    /**
     * @param e the error that ended the session, or null for a sign-out by the user.
     */
    fun onUserSignOut(e: Throwable?)

    fun requestAuthenticate(authRequest: AuthRequest, callback: DataCallback<String>)

    /**
     * A response asks the user to confirm (ADVISED) or refuses (DENIED); null lets them sign in.
     */
    fun shouldSignInUser(): TransactionResponse?

    /**
     * As shouldSignInUser, for signing out.
     */
    fun shouldSignOutUser(): TransactionResponse?

    fun signInDenied()

    fun signInForced()

    fun onProfileChange(userProfile: UserProfile)

    fun showTitle(title: String, backButton: Boolean)
}
