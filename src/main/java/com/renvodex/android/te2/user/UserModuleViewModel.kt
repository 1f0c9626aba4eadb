/*
 * Holds LiveData that the user screens set on sign-in, sign-up and sign-out, and loads the venue's
 * user preferences through the host bridge.
 */
package com.renvodex.android.te2.user

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.renvodex.te2.core.livedata.Event
import com.renvodex.te2.core.model.userpreferences.UserPreference
import kotlinx.coroutines.launch

/**
 * Sign-in, sign-up and sign-out events shared by the user module's screens and their host activity.
 */
class UserModuleViewModel : ViewModel() {
    val signInSuccessLiveData = MutableLiveData<Boolean>()
    val signUpSuccessLiveData = MutableLiveData<Unit>()
    val signOutLiveData = MutableLiveData<Event<Boolean>>()
    val displaySignInNotificationLiveData = MutableLiveData<Unit>()
    val dismissSignInNotificationLiveData = MutableLiveData<Unit>()

    fun signInSuccess() {
        // Uses setValue, so these three setters must be called on the main thread.
        signInSuccessLiveData.value = true
    }

    fun signUpSuccess() {
        signUpSuccessLiveData.value = Unit
    }

    fun logoutSuccess() {
        signOutLiveData.value = Event(true)
    }

    fun getVenueUserPreferences(context: Context): LiveData<List<UserPreference>?> {
        // Each call returns a new LiveData with no value; it gets one value once the bridge call
        // returns, and none if the ViewModel is cleared first.
        val preferences = MutableLiveData<List<UserPreference>?>()
        viewModelScope.launch {
            // Null entries are dropped, while a null list from the bridge stays null. This throws
            // if the host has not set the bridge.
            preferences.value = UserModule.getInstance().getUserModuleAppRepositoryBridge().getVenueUserPreferences(context)?.filterNotNull()
        }
        return preferences
    }
}
