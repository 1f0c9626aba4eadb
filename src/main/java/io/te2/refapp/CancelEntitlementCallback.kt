/*
 * Runs the modal's dismissal in the activity's lifecycle scope, so it is cancelled if the activity
 * is destroyed before it finishes.
 */
package io.te2.refapp

import androidx.lifecycle.lifecycleScope
import io.te2.qsmart.model.CancelEntitlementModal
import kotlinx.coroutines.launch

/**
 * The confirm action of the cancel-entitlement modal: dismisses the entitlements (dismissFastTrackModal).
 */
class CancelEntitlementCallback(
    private val activity: NavigationActivity,
    private val modalDelete: CancelEntitlementModal
) : () -> Unit {

    override fun invoke() {
        activity.lifecycleScope.launch { activity.dismissFastTrackModal(modalDelete) }
    }
}
