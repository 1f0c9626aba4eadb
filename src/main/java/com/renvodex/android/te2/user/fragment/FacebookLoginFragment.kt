/*
 * A Facebook login result reaches the registered callback only through callbackManager, which
 * onActivityResult feeds. On success the access token goes to signIn, which runs
 * userModuleController's sign-in stream on the io scheduler and reports to the listener on the
 * main thread. Subclasses supply isChildFragment and must call registerFacebookCallback before a
 * login starts.
 */
package com.renvodex.android.te2.user.fragment

import android.content.Intent
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.Profile
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.renvodex.android.te2.user.api.SignedInButNoSuchProfileException
import com.renvodex.android.te2.user.model.UserProfile
import com.renvodex.android.te2.user.util.CommonUtil
import com.trello.rxlifecycle2.android.FragmentEvent

/**
 * Signs in with the token of a Facebook login and tells its listener (the parent fragment, else the activity)
 * how it went; an account without a profile comes back with the Facebook profile to create it from.
 */
abstract class FacebookLoginFragment : BaseSupportFragment() {

    /**
     * One manager per fragment instance; the callback registration and onActivityResult must use
     * this same object, or results never reach the callback.
     */
    protected val callbackManager: CallbackManager = CallbackManager.Factory.create()

    protected abstract val isChildFragment: Boolean

    /**
     * Resolved on every call, so it follows the current host; a host that does not implement the
     * listener makes every report a silent no-op.
     */
    private val listener: FacebookLoginFragmentListener?
        get() = (if (isChildFragment) parentFragment else activity) as? FacebookLoginFragmentListener

    protected fun registerFacebookCallback() {
        LoginManager.getInstance().registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
            override fun onSuccess(result: LoginResult) {
                signIn(result.accessToken.token)
            }

            // A cancelled login reports nothing to the listener.
            override fun onCancel() {}

            override fun onError(error: FacebookException) {
                listener?.onLoginError(error, null)
            }
        })
    }

    private fun signIn(token: String) {
        // bindUntilEvent disposes the subscription at DESTROY, so a late sign-in result never
        // reaches a destroyed fragment's listener.
        userModuleController.getSignInObservable(token)
                .compose(CommonUtil.applyStreamSchedulersToObservable())
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe({ listener?.onLoginSuccess() }, { throwable ->
                    val profile = if (throwable is SignedInButNoSuchProfileException) Profile.getCurrentProfile()?.let {
                        // A profile is built only for SignedInButNoSuchProfileException while
                        // Facebook has a current profile: the exception's data becomes the uuid
                        // and the names come from Facebook. Any other error, or no current
                        // profile, passes null, as a Facebook error does.
                        UserProfile(uuid = throwable.data, firstName = it.firstName, lastName = it.lastName, credentialType = "FACEBOOK")
                    } else null
                    listener?.onLoginError(throwable, profile)
                })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Without this forward the Facebook callback registered above would never fire.
        callbackManager.onActivityResult(requestCode, resultCode, data)
    }

    override fun getAnalyticsEventKey(): String? = null

    interface FacebookLoginFragmentListener {
        fun onLoginSuccess()
        fun onLoginError(throwable: Throwable?, profile: UserProfile?)
    }
}
