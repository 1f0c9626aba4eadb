/*
 * Handles an expired-reservation broadcast in one of two ways, chosen by whether the application
 * reports being in the background. In the background it posts the prebuilt notification carried in
 * the intent; otherwise it passes the venue, reservation and poi ids and the message to the
 * application to show inside the app. The companion strings are the intent extra keys a sender
 * must use.
 */
package io.te2.refapp

import android.app.Notification
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import io.te2.defaults.BaseApplication

class NotificationPublisher : BroadcastReceiver() {

    companion object {
        var NOTIFICATION_ID = "expired_reservation_notification_id"
        var NOTIFICATION = "expired_reservation_notification"

        var NOTIFICATION_VENUE_ID = "expired_reservation_notification_venue_id"
        var NOTIFICATION_RESERVATION_ID = "expired_reservation_notification_reservation_id"
        var NOTIFICATION_POI_ID = "expired_reservation_notification_poi_id"
        var NOTIFICATION_MESSAGE = "expired_reservation_notification_message"
    }

    override fun onReceive(context: Context, intent: Intent) {
        val isInBackground = BaseApplication.getInstance().isInBackground

        if (isInBackground) {

            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            val notification = intent.getParcelableExtra<Notification>(NOTIFICATION)

            // A missing id extra falls back to 0.
            notificationManager.notify(intent.getIntExtra(NOTIFICATION_ID, 0), notification)
        } else {
            // Missing string extras become empty strings rather than null before being passed on.
            val message = intent.getStringExtra(NOTIFICATION_MESSAGE) ?: ""
            BaseApplication.getInstance().showExpirationInAppMessage(
                    intent.getStringExtra(NOTIFICATION_VENUE_ID) ?: "",
                    intent.getStringExtra(NOTIFICATION_RESERVATION_ID) ?: "",
                    intent.getStringExtra(NOTIFICATION_POI_ID) ?: "",
                    message
            )
        }
    }
}
