/*
 * Turns pushes that arrive while the app is not open into system notifications. Stored-message
 * pushes first load every message from MessagesDataProvider asynchronously, pick the one with the
 * pushed ID, register a channel for its type on API 26+, then build and post the notification.
 * Ride-ready pushes skip the lookup and use the push fields directly. Both paths build a back
 * stack that opens NavigationActivity and post with an ID taken from the current second.
 */
package io.te2.refapp.push

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.app.TaskStackBuilder
import androidx.core.content.ContextCompat
import com.renvodex.android.te2.messages.dataprovider.MessagesDataProvider
import com.renvodex.te2.core.model.Message
import com.renvodex.te2.core.model.MessageActionState
import com.renvodex.te2.core.model.MessageType
import io.te2.defaults.BaseApplication
import io.te2.refapp.NavigationActivity
import io.te2.refapp.R
import io.te2.refapp.multivenue.MultiVenueHomeActivity
import java.util.Date

object OutOfAppNotificationUtils {

    private const val TAG = "OutOfAppNotifBrdcRec"

    /**
     * Shows a notification only for the message whose ID equals messageId, once the load succeeds;
     * a failed load is only logged and nothing is shown.
     */
    fun getAndDisplayMessageNotification(context: Context, messageId: String?, alert: String?) {
        val messagesDataProvider = BaseApplication.instance.messagesDataProvider
        messagesDataProvider.getAllMessages().let { task ->
            task.addOnSuccessListener { messages ->
                onMessageSuccess(messages, messageId, messagesDataProvider, context, alert)
            }
            task.addOnFailureListener { e ->
                Log.e(TAG, "Error: ", e)
            }
        }
    }

    /**
     * On API 26+ the channel comes from the message type, so a message without a type gets a null
     * channel and is dropped here. Below API 26 channels do not exist, and the package name only
     * fills the builder's channel argument. A null list or an unmatched ID also shows nothing.
     */
    private fun onMessageSuccess(messages: List<Message>?, messageId: String?, messagesDataProvider: MessagesDataProvider, context: Context, alert: String?) {
        messages?.firstOrNull { it.id == messageId }?.let { message ->
            val channelId: String? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                message.messageType?.let { messageType -> createNotificationChannel(context, messageType) }
            } else {
                context.packageName
            }

            channelId?.let { sendNotification(context, message, it, alert) }
        }
    }

    private fun sendNotification(context: Context, message: Message, channelId: String, alert: String?) {
        // The tracker event is posted before the venue check below, so a message without a venueId
        // is still recorded as pushed even though no notification appears.
        BaseApplication.instance.trackerModule?.postMessageAction(message, MessageActionState.PUSH_WHILE_NOT_OPEN)

        val venueId = message.venueId ?: return
        val notifyIntent: Intent = NavigationActivity.startMessageIntent(context, venueId, message)

        // In multi-venue builds, the manifest parent chain declared for MultiVenueHomeActivity is
        // placed beneath the NavigationActivity intent, so Back from the opened screen returns
        // through that chain.
        val pendingIntent: PendingIntent = TaskStackBuilder.create(context).run {
            if (BaseApplication.instance.isMultiVenue) addParentStack(MultiVenueHomeActivity::class.java)
            addNextIntent(notifyIntent)
            // FLAG_ONE_SHOT lets the intent fire once, and FLAG_IMMUTABLE keeps its extras fixed.
            // getPendingIntent is declared nullable, hence the assertion.
            getPendingIntent(0, PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE)!!
        }

        val notificationChannelId = message.messageType?.name ?: return
        val builder = NotificationCompat.Builder(context, notificationChannelId).apply {
            setContentText(alert ?: message.description)
            setSmallIcon(R.drawable.park_logo)
            setColor(ContextCompat.getColor(context, R.color.colorPrimary))
            setAutoCancel(true)
            setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
            setVibrate(longArrayOf(500, 500))
            setContentIntent(pendingIntent)
            setStyle(NotificationCompat.BigTextStyle().bigText(alert ?: message.description))
        }
        // The builder starts with the bare type name as its channel. This call replaces it with
        // the ID actually registered: "<package>.<TYPE>" on API 26+, or the package name below
        // that. Without it, the notification would target a channel that was never created.
        builder.setChannelId(channelId)

        // The ID is whole seconds since the epoch, kept within Int range; for example, 5,000,999
        // ms gives 5000. Two notifications posted within the same second share an ID, and the
        // later one replaces the earlier.
        val notificationId = (Date().time / 1000L % Int.MAX_VALUE).toInt()
        NotificationManagerCompat.from(context).notify(notificationId, builder.build())
    }

    /**
     * Registers one channel per message type with ID "<package>.<TYPE>", for example
     * "<package>.COUPON", and a localized name. Types outside the five listed share the "other"
     * name but still get their own ID. Re-registering an existing ID updates that channel rather
     * than adding one. NotificationChannel needs API 26, and the callers here only reach this at
     * that level or above.
     */
    fun createNotificationChannel(context: Context, messageType: MessageType): String {
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        val channelId = "${context.packageName}.${messageType.name}"
        val channelName = when (messageType) {
            MessageType.COUPON -> context.getString(R.string.notification_channel_coupon_name)
            MessageType.PRODUCT -> context.getString(R.string.notification_channel_product_name)
            MessageType.INFO -> context.getString(R.string.notification_channel_info_name)
            MessageType.RECOMMENDATION -> context.getString(R.string.notification_channel_recommendation_name)
            MessageType.VQ_RIDE_READY -> context.getString(R.string.notification_channel_vq_ride_ready_name)
            else -> context.getString(R.string.notification_channel_other_name)
        }
        val importance = NotificationManager.IMPORTANCE_DEFAULT

        val channel = NotificationChannel(channelId, channelName, importance).apply {
            enableLights(true)
            lightColor = ContextCompat.getColor(context, R.color.colorPrimary)
        }
        notificationManager.createNotificationChannel(channel)
        return channelId
    }

    /**
     * Shows a ride-ready notification from the push fields rather than a stored message, always on
     * the VQ_RIDE_READY channel. createNotificationChannel returns a non-null ID, so the let block
     * runs on every path.
     */
    fun displayMessageNotification(
        context: Context,
        message: String?,
        reservationId: String?,
        poiId: String?,
        venueId: String?,
    ) {
        val channelId: String? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel(context, MessageType.VQ_RIDE_READY)
        } else {
            context.packageName
        }

        channelId?.let {
            sendVQRideReadyNotification(context, it, message, reservationId, poiId, venueId)
        }
    }

    private fun sendVQRideReadyNotification(
        context: Context,
        channelId: String,
        message: String?,
        reservationId: String?,
        poiId: String?,
        venueId: String?,
    ) {
        // Missing IDs are passed on as empty strings, so the notification is still posted and
        // opens the screen with whichever IDs were present.
        val notifyIntent: Intent = NavigationActivity.startVQManagementScreenIntent(
            context,
            venueId.orEmpty(),
            poiId.orEmpty(),
            reservationId.orEmpty(),
        )

        val pendingIntent: PendingIntent = TaskStackBuilder.create(context).run {
            if (BaseApplication.instance.isMultiVenue) addParentStack(MultiVenueHomeActivity::class.java)
            addNextIntent(notifyIntent)
            getPendingIntent(0, PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE)!!
        }

        val notificationChannelId = MessageType.VQ_RIDE_READY.name
        val builder = NotificationCompat.Builder(context, notificationChannelId).apply {
            // Falls back to a localized label when the push carried no text; the expanded style
            // below uses the same fallback.
            setContentText(message ?: context.getString(R.string.virtual_queue_redeemable_reservation_value_label))
            setSmallIcon(R.drawable.park_logo)
            setColor(ContextCompat.getColor(context, R.color.colorPrimary))
            setAutoCancel(true)
            setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
            setVibrate(longArrayOf(500, 500))
            setContentIntent(pendingIntent)
            setStyle(NotificationCompat.BigTextStyle().bigText(message ?: context.getString(R.string.virtual_queue_redeemable_reservation_value_label)))
        }
        builder.setChannelId(channelId)

        val notificationId = (Date().time / 1000L % Int.MAX_VALUE).toInt()
        NotificationManagerCompat.from(context).notify(notificationId, builder.build())
    }
}
