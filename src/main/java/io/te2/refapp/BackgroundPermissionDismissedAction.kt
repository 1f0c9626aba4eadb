/*
 * Zero-argument callback that reports the background-location permission prompt as dismissed to
 * the messages module.
 */
package io.te2.refapp

import com.renvodex.android.te2.messages.MessagesModule

class BackgroundPermissionDismissedAction(private val activity: NavigationActivity) : () -> Unit {
    override fun invoke() {
        MessagesModule.backgroundLocationPermissionsPromptDismissed(activity)
    }

}
