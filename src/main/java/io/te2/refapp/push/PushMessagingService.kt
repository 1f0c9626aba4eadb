/*
 * Hands each push payload to the application according to the first matching key, checked in a
 * fixed order. Firebase calls this service off the main thread, so every application or UI call is
 * posted to the main looper.
 */
package io.te2.refapp.push

import android.os.Handler
import android.os.Looper
import android.util.Log
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import io.te2.defaults.BaseApplication
import io.te2.defaults.BaseNavigationActivity
import io.te2.refapp.RefApplication
import org.json.JSONException
import org.json.JSONObject

/**
 * Receives the app's push messages (data payload) and the push token.
 *
 * - "info" (a JSON object holding reservationId, venueId, poiId): a virtual-queue event; the open
 *   venue shell refreshes its queue state (updateVQEventsInfo).
 * - "reservationId", "venueId", "poiId": the reservation is ready to ride. In the foreground the
 *   venue shell shows it in-app (showRideReadyNotification); in the background it is posted as a
 *   notification that opens virtual-queue management.
 * - "messageId": a message of the venue. In the foreground the venue shell shows it in its in-app
 *   bar (sendInAppNotification); in the background it is posted as a notification that opens the message.
 *
 * The text shown is the notification body, or the data value "alert".
 */
class PushMessagingService : FirebaseMessagingService() {

    companion object {
        private const val TAG = "PushMessagingService"
        const val KEY_MESSAGE_ID = "messageId"
        const val KEY_ALERT = "alert"
    }

    override fun onNewToken(token: String) {
        // Posted so that pushTokenGenerated runs on the main thread, like the other application
        // calls here.
        Handler(Looper.getMainLooper()).post {
            BaseApplication.instance.pushTokenGenerated(token)
        }
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        val data = remoteMessage.data
        // A notification body wins over the data alert; alert is null when neither is present.
        val alert = remoteMessage.notification?.body ?: data[KEY_ALERT]
        val app = BaseApplication.instance
        try {
            // Branch order decides overlaps: a payload holding both info and reservationId is
            // handled only as a queue event.
            when {
                data.containsKey(RefApplication.VQ_INFO) -> {
                    // The flat data map is copied to JSON, then its info string is replaced by the
                    // parsed object; malformed info throws JSONException here.
                    val json = JSONObject(data as Map<*, *>)
                    json.put(RefApplication.VQ_INFO, JSONObject(data[RefApplication.VQ_INFO]!!))
                    // handle is needed because the block runs later on the main thread, after the
                    // surrounding try has already exited.
                    Handler(Looper.getMainLooper()).post { handle { app.updateVQEventsInfo(json) } }
                }
                data.containsKey(RefApplication.VQ_RESERVATION_ID) -> {
                    if (app.isInBackground) {
                        // Ids missing from the payload are passed on as null.
                        OutOfAppNotificationUtils.displayMessageNotification(
                            this,
                            alert,
                            data[RefApplication.VQ_RESERVATION_ID],
                            data[RefApplication.VQ_POI_ID],
                            data[RefApplication.VQ_VENUE_ID],
                        )
                    } else {
                        val json = JSONObject(data as Map<*, *>)
                        Handler(Looper.getMainLooper()).post { handle { app.showRideReadyNotification(json, alert) } }
                    }
                }
                data.containsKey(KEY_MESSAGE_ID) ->
                    if (app.isInBackground) {
                        OutOfAppNotificationUtils.getAndDisplayMessageNotification(this, data[KEY_MESSAGE_ID], alert)
                    } else {
                        // If the navigation listener is not a BaseNavigationActivity or has no
                        // view model, the message is dropped without a log.
                        Handler(Looper.getMainLooper()).post {
                            (app.navigationListener as? BaseNavigationActivity)?.baseNavigationActivityViewModel?.sendInAppNotification(data[KEY_MESSAGE_ID])
                        }
                    }
                else -> Log.w(TAG, "Push message with no known key: ${data.keys}")
            }
        } catch (e: JSONException) {
            // Only parsing done before a post is caught here; failures inside posted blocks are
            // left to handle.
            Log.e(TAG, "Malformed push message", e)
        }
    }

    /**
     * A message missing one of its ids is logged and dropped.
     */
    private fun handle(block: () -> Unit) {
        // Catches only JSON and cast failures; any other exception from the block propagates on
        // the main thread.
        try {
            block()
        } catch (e: JSONException) {
            Log.e(TAG, "Malformed push message", e)
        } catch (e: ClassCastException) {
            Log.e(TAG, "Malformed push message", e)
        }
    }
}
