/*
 * Wraps a poi and reservation id as a no-argument callback that opens virtual queue management on
 * the activity.
 */
package io.te2.refapp

import com.renvodex.te2.core.model.VQNotificationConfig

internal class ExpirationInAppMessageAction(private val activity: NavigationActivity, private val poiId: String, private val reservationId: String) : () -> Unit {
    override fun invoke() {
        activity.showVirtualQueueManagement(VQNotificationConfig(poiId, reservationId))
    }
}
