/*
 * Both buttons make the same write, so either answer marks the first launch done and the
 * permission choice made.
 */
package io.te2.refapp.permissions

import android.app.Application
import android.preference.PreferenceManager
import androidx.lifecycle.AndroidViewModel
import io.te2.defaults.takeover.TakeoverViewModel

/**
 * Records the user's answer on the location onboarding screen, so the splash screen does not
 * show it again once a choice was made.
 */
class OnboardingViewModel(application: Application) : AndroidViewModel(application) {

    private val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(application)

    fun onEnablePermissionsButtonClicked() {
        recordChoice()
    }

    fun onNotNowButtonClicked() {
        recordChoice()
    }

    private fun recordChoice() {
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a read right after already sees both flags set.
        sharedPreferences.edit()
            .putBoolean(TakeoverViewModel.KEY_FIRST_LAUNCH_DONE, true)
            .putBoolean(TakeoverViewModel.KEY_PERMISSIONS_CHOICE_MADE, true)
            .apply()
    }
}
