/*
 * Dismisses the cancel modal's entitlements, then either closes the modal and navigates back, or
 * closes it and shows the modal's error in an alert.
 */
package io.te2.refapp

import androidx.appcompat.app.AlertDialog
import io.te2.qsmart.model.CancelEntitlementModal

suspend fun NavigationActivity.dismissFastTrackModal(modalDelete: CancelEntitlementModal) {
    val result = virtualQueueManagementViewModel?.dismissEntitlements(modalDelete.entitlementsIds)

    // A null view model gives a null result, which takes the error branch just as false does.
    if (result == true) {
        this.basicModalFragment?.dismiss()
        onBackPressed()
    } else {
        this.basicModalFragment?.dismiss()
        val builder = AlertDialog.Builder(this)
        builder.setMessage(modalDelete.error)
            .setPositiveButton(getString(R.string.dismiss)) { di, _ ->
                messagesViewModel.setLinkPressed(false)
                di.dismiss()
            }
            .show()
    }
}
