/*
 * Handles a tap on the in-app message bar. The bar is dismissed first in every case. A message
 * with a venue then opens in the message screen, its venue becomes the selected one, and a read
 * action goes to the tracker.
 */
package io.te2.refapp

import com.renvodex.te2.core.model.Message
import com.renvodex.te2.core.model.MessageActionState

import io.te2.defaults.BaseApplication
import io.te2.defaults.notifications.NotificationBar

/**
 * Click handler for the message bar. It dismisses the bar, opens the message and marks it read.
 */
internal class OpenMessageFromNotificationBar(private val notificationSnackBar: NotificationBar,
                                              private val message: Message,
                                              private val activity: NavigationActivity): () -> Unit {
    override fun invoke() {
        openMessage()
    }

    private fun openMessage() {
        notificationSnackBar.dismiss()
        val venueId = message.venueId
        // Messages without a venueId only dismiss the bar; nothing is opened, selected or tracked.
        if (venueId != null) {
            val messageIntent = NavigationActivity.startMessageIntent(activity, venueId, message)
            activity.startActivity(messageIntent)
            RefApplication.getInstance().setSelectedVenueId(venueId)

            // The tracker module is optional; without it the message still opens, but no read is
            // recorded.
            BaseApplication.getInstance().trackerModule
                    ?.postMessageAction(message, MessageActionState.READ)
        }
    }
}
