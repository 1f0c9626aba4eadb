package io.te2.defaults.user

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.renvodex.android.te2.user.UserModuleDelegate
import com.renvodex.android.te2.user.model.UserProfile
import com.renvodex.te2.core.DataCallback
import com.renvodex.te2.core.auth.AuthManager
import com.renvodex.te2.core.auth.model.AuthRequest
import com.renvodex.te2.core.model.TransactionResponse
import com.renvodex.te2.core.model.User
import io.te2.defaults.BaseApplication

/**
 * The app's side of the user module: credentials and tokens go to the AuthManager, and sign-in,
 * sign-out and sign-up are published for the app to follow (RefApplication observes them).
 * Nothing objects to signing in or out.
 */
class DefaultsUserModuleDelegate(
    private val application: BaseApplication,
    private val authManager: AuthManager
) : UserModuleDelegate {

    companion object {
        private val onUserSignInMutableLiveData = MutableLiveData<User>()
        val onUserSignInLiveData: LiveData<User> = onUserSignInMutableLiveData

        private val onUserSignOutMutableLiveData = MutableLiveData<Unit>()
        val onUserSignOutLiveData: LiveData<Unit> = onUserSignOutMutableLiveData

        private val onSignUpSuccessMutableLiveData = MutableLiveData<Unit>()
        val onSignUpSuccessLiveData: LiveData<Unit> = onSignUpSuccessMutableLiveData
    }

    override fun onAccountCreated(uuid: String, email: String, accessToken: String, refreshToken: String) {
        authManager.accountCreated(uuid, accessToken, refreshToken)
    }

    override fun onAccountValidated(uuid: String, email: String, accessToken: String, refreshToken: String) {
        authManager.accountCreated(uuid, accessToken, refreshToken)
    }

    override fun onSignUpSuccess() {
        onSignUpSuccessMutableLiveData.postValue(Unit)
    }

    override fun onUserSignIn(user: User) {
        onUserSignInMutableLiveData.postValue(user)
    }

    override fun onUserSignOut(e: Throwable?) {
        authManager.logout()
        onUserSignOutMutableLiveData.postValue(Unit)
    }

    override fun requestAuthenticate(authRequest: AuthRequest, callback: DataCallback<String>) {
        authManager.authenticate(authRequest, callback)
    }

    override fun shouldSignInUser(): TransactionResponse? = null

    override fun shouldSignOutUser(): TransactionResponse? = null

    // Never asked: shouldSignInUser raises no objection to answer.
    override fun signInDenied() {}

    override fun signInForced() {}

    override fun onProfileChange(userProfile: UserProfile) {
        application.setCustomerUuId(userProfile.uuid)
    }

    override fun showTitle(title: String, backButton: Boolean) {
        application.navigationListener?.showTitle(title, backButton)
    }
}
