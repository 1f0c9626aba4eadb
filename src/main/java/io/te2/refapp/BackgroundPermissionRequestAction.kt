/*
 * Zero-argument callback that asks the activity to request background location permission, then
 * reports the prompt as dismissed.
 */
package io.te2.refapp

import com.renvodex.android.te2.messages.MessagesModule

class BackgroundPermissionRequestAction(private val activity: NavigationActivity) : () -> Unit {

    override fun invoke() {
        activity.requestBackgroundLocationPermission()
        MessagesModule.backgroundLocationPermissionsPromptDismissed(activity)
    }
}
