/*
 * Runs a sign-in request and publishes its progress, result and error through three LiveData
 * streams that the view observes. Using postValue lets these updates come from whatever thread the
 * request finishes on.
 */
package com.renvodex.android.te2.user.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.renvodex.android.te2.user.UserModuleController
import com.renvodex.android.te2.user.model.UserProfile
import com.renvodex.te2.core.auth.model.error.InternalServerErrorException
import java.net.UnknownHostException

class SignInViewModel : ViewModel() {

    private val showLoadingMutableLiveData = MutableLiveData<Boolean>()
    val showLoadingLiveData: LiveData<Boolean>
        get() = showLoadingMutableLiveData

    private val signInErrorMutableLiveData = MutableLiveData<Throwable>()
    val signInErrorLiveData: LiveData<Throwable>
        get() = signInErrorMutableLiveData

    private val signInSuccessMutableLiveData = MutableLiveData<UserProfile>()
    val signInSuccessLiveData: LiveData<UserProfile>
        get() = signInSuccessMutableLiveData


    /**
     * Loading is set true before subscribing and set false once the request stream ends, whether
     * it succeeds or fails. A failed host lookup, UnknownHostException, is reported as
     * InternalServerErrorException, and other errors pass through unchanged.
     */
    fun onSignInClicked(userModuleController: UserModuleController, email: String, password: String) {
        showLoadingMutableLiveData.postValue(true)
        userModuleController.getSignInObservable(email, password)
                .doOnTerminate { showLoadingMutableLiveData.postValue(false) }
                .subscribe({ result ->
                    signInSuccessMutableLiveData.postValue(result)
                }) { throwable: Throwable? -> signInErrorMutableLiveData.postValue(if (throwable is UnknownHostException ) {
                    InternalServerErrorException()
                } else {
                    throwable
                })
                }
    }

}
