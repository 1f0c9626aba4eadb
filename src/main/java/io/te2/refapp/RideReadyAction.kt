/*
 * Callback holding a poi and reservation id; invoking it shows that reservation's virtual queue
 * management screen.
 */
package io.te2.refapp

import com.renvodex.te2.core.model.VQNotificationConfig

internal class RideReadyAction(private val activity: NavigationActivity, private val poiId: String, private val reservationId: String): () -> Unit {
    override fun invoke() {
        activity.showVirtualQueueManagement(VQNotificationConfig(poiId, reservationId))
    }
}
