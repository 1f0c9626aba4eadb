/*
 * Implements the user module's delegate by passing authentication and account tokens to the
 * AuthManager and rebroadcasting sign-in, sign-out and sign-up through LiveData in the companion
 * object. Observers anywhere in the app can therefore see these events without holding this
 * instance. It always allows sign-in and sign-out, and it ignores the denial, forcing, profile and
 * title callbacks.
 */
package io.te2.defaults.user

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.renvodex.android.te2.user.UserModuleDelegate
import com.renvodex.android.te2.user.model.UserProfile
import com.renvodex.te2.core.DataCallback
import com.renvodex.te2.core.auth.AuthManager
import com.renvodex.te2.core.auth.model.AuthRequest
import com.renvodex.te2.core.model.TransactionResponse
import com.renvodex.te2.core.model.User

/**
 * The app's side of the user module: authentication through the AuthManager (tokens of the identity
 * service), and the sign-in, sign-out and sign-up events the app observes.
 */
class DefaultsUserModuleDelegate(context: Context, private val authManager: AuthManager) : UserModuleDelegate {

    override fun requestAuthenticate(authRequest: AuthRequest, callback: DataCallback<String>) {
        authManager.authenticate(authRequest, callback)
    }

    override fun onUserSignIn(user: User) {
        // postValue can be called from any thread. If several values are posted before the main
        // thread runs, observers get only the last one.
        onUserSignInLiveData.postValue(user)
    }

    override fun onUserSignOut(throwable: Throwable?) {
        // Logs out before the event is posted, so the sign-out has already happened when observers
        // are told.
        authManager.logout()
        onUserSignOutLiveData.postValue(throwable)
    }

    /**
     * Always allowed; nothing here ever refuses a sign-in.
     */
    override fun shouldSignInUser(): TransactionResponse? = TransactionResponse(TransactionResponse.Permission.ALLOWED)

    override fun shouldSignOutUser(): TransactionResponse = TransactionResponse(TransactionResponse.Permission.ALLOWED)

    override fun signInDenied() {}

    override fun signInForced() {}

    override fun onProfileChange(userProfile: UserProfile) {}

    override fun showTitle(title: String, backButton: Boolean) {}

    override fun onAccountCreated(uuid: String, email: String, accessToken: String, refreshToken: String) {
        // The email is dropped; only the uuid and the tokens reach the AuthManager.
        authManager.accountCreated(uuid, accessToken, refreshToken)
    }

    override fun onAccountValidated(uuid: String, email: String, accessToken: String, refreshToken: String) {
        // A validated account is stored the same way as a newly created one.
        authManager.accountCreated(uuid, accessToken, refreshToken)
    }

    override fun onSignUpSuccess() {
        onSignUpSuccessLiveData.postValue(Unit)
    }

    companion object {
        /**
         * Static, so the events are shared by all instances. As LiveData keeps its last value, a
         * new observer at once receives the last event posted.
         */
        val onUserSignInLiveData = MutableLiveData<User>()
        val onUserSignOutLiveData = MutableLiveData<Throwable?>()
        val onSignUpSuccessLiveData = MutableLiveData<Unit>()
    }
}
