/*
 * Reads return Tasks, made either from a GlobalScope coroutine through toTask or from a
 * TaskCompletionSource that a callback completes; fetchGeofenceInfo and trackBeaconStandingOffer
 * suspend instead. Other track calls build an event from trackerConfig and pass the web call to
 * send, so the caller never waits or sees a failure. Fields are read from trackerConfig as each
 * event is built, so later changes to its vars reach the next event.
 */
package com.renvodex.android.te2.tracker.dataprovider

import android.os.SystemClock
import android.util.Log
import androidx.core.app.NotificationManagerCompat
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.renvodex.android.te2.tracker.TrackerConfig
import com.renvodex.te2.core.RequestDataCallback
import com.renvodex.te2.core.api.app.AppRetrofitWebService
import com.renvodex.te2.core.api.tracker.TrackerRetrofitWebService
import com.renvodex.te2.core.coroutine.toTask
import com.renvodex.te2.core.model.AppConfig
import com.renvodex.te2.core.model.AppNotificationStateEvent
import com.renvodex.te2.core.model.BeaconDevice
import com.renvodex.te2.core.model.BeaconEvent
import com.renvodex.te2.core.model.BeaconInfo
import com.renvodex.te2.core.model.CouponActionEvent
import com.renvodex.te2.core.model.GeofenceInfo
import com.renvodex.te2.core.model.Message
import com.renvodex.te2.core.model.MessageActionEvent
import com.renvodex.te2.core.model.MessageActionState
import com.renvodex.te2.core.model.Poi
import com.renvodex.te2.core.model.RegionEvent
import com.renvodex.te2.core.model.UserInterfaceDisplayCategorization
import com.renvodex.te2.core.network.BasicAuthenticationInterceptor
import java.util.concurrent.CancellationException
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

/**
 * The tracker's data from and events to the app server (trackerConfig.baseUrl, with the app
 * server's Basic credentials). Events are sent in the background and a failed send is only logged.
 * Location updates are sent at most once per trackerConfig.uploadDelay milliseconds.
 */
class DefaultTrackerDataProvider(private val trackerConfig: TrackerConfig) : TrackerDataProvider {

    /**
     * Credentials are added only when both user name and password are non-empty; otherwise both
     * services run without an interceptor. contentVersion is read once here, so later changes to
     * it aren't seen.
     */
    private val interceptor = if (!trackerConfig.appServerUserName.isNullOrEmpty() && !trackerConfig.appServerPassword.isNullOrEmpty()) {
        BasicAuthenticationInterceptor(trackerConfig.appUserId, trackerConfig.appServerUserName,
                trackerConfig.appServerPassword, trackerConfig.appId, trackerConfig.contentVersion)
    } else null

    /**
     * Built on first use, so the constructor sets up no network client; both share baseUrl and the
     * interceptor.
     */
    private val webService by lazy { TrackerRetrofitWebService(trackerConfig.baseUrl, interceptor) }
    private val appWebService by lazy { AppRetrofitWebService(trackerConfig.baseUrl, interceptor) }

    /**
     * 0 means nothing has been sent yet. elapsedRealtime ignores wall-clock changes, so setting
     * the clock neither skips nor extends the wait.
     */
    private var lastLocationSentAt = 0L

    /**
     * A null config fails the Task with IllegalStateException instead of completing it with null.
     */
    fun fetchAppConfig(): Task<AppConfig> =
            GlobalScope.async { webService.getAppConfig(trackerConfig.appId) ?: throw IllegalStateException("no app config") }.toTask()

    /**
     * A null list becomes an empty one, so a successful Task never holds null.
     */
    override fun fetchBeacons(): Task<List<BeaconInfo>> =
            GlobalScope.async { webService.getBeacons(trackerConfig.venueId) ?: listOf() }.toTask()

    /**
     * The venue's POIs as its display categories list them, each with its beacons.
     */
    override fun fetchPoiAllBeacons(): Task<List<Poi>> {
        val source = TaskCompletionSource<List<Poi>>()
        appWebService.getDisplayCategories(trackerConfig.venueId, object : RequestDataCallback<UserInterfaceDisplayCategorization> {
            override fun onSuccess(data: UserInterfaceDisplayCategorization?, headers: Map<String, String>) {
                // A missing POI list gives an empty result; a POI without an id gets an empty
                // string, and one without beacons an empty list.
                source.setResult(data?.poi.orEmpty().map { Poi(it.id ?: "", beacons = it.beacons ?: listOf()) })
            }

            override fun onFailure(throwable: Throwable) {
                // setException takes only an Exception, so any other Throwable, e.g. an Error, is
                // wrapped first.
                source.setException(throwable as? Exception ?: RuntimeException(throwable))
            }
        })
        return source.task
    }

    /**
     * Suspends on the caller's coroutine, so its failures reach the caller.
     */
    override suspend fun fetchGeofenceInfo(): List<GeofenceInfo>? = webService.getGeofences(trackerConfig.venueId)

    override fun trackLocationUpdated(latitude: Double, longitude: Double, accuracy: Float) {
        val now = SystemClock.elapsedRealtime()
        // E.g. uploadDelay 5000: a fix at 10,000 ms is sent, one at 13,000 is dropped, and one at
        // 15,000 is sent, since 5,000 isn't below the delay. The first fix always goes. A dropped
        // fix is never sent later.
        if (lastLocationSentAt != 0L && now - lastLocationSentAt < trackerConfig.uploadDelay) {
            return
        }
        // Stamped before the send runs, so a failed send still starts the wait.
        lastLocationSentAt = now
        val event = regionEvent(latitude, longitude, accuracy)
        send { webService.trackLocationUpdated(event) }
    }

    override fun trackVenueEnterExit(venueId: String, isInVenue: Boolean, regionEvent: RegionEvent) {
        send { webService.trackVenueEnterExit(venueId, isInVenue, regionEvent) }
    }

    override fun trackBeaconChanged(proximityUUID: String, major: Int, minor: Int, latitude: Double, longitude: Double,
                                    accuracy: Float, entered: Boolean) {
        // With no push token yet, the event is dropped, not kept.
        val event = beaconEvent(proximityUUID, major, minor, latitude, longitude, accuracy) ?: return
        send { webService.trackBeaconEnterExit(entered, event) }
    }

    override fun trackGeoFenceChanged(id: String, latitude: Double, longitude: Double, accuracy: Float, entered: Boolean) {
        val event = regionEvent(latitude, longitude, accuracy)
        send { webService.trackGeofenceEnterExit(id, entered, event) }
    }

    /**
     * Not routed through send: it suspends the caller and lets a failure propagate.
     */
    suspend fun trackBeaconStandingOffer(proximityUUID: String, major: Int, minor: Int, latitude: Double, longitude: Double,
                                         accuracy: Float) {
        val event = beaconEvent(proximityUUID, major, minor, latitude, longitude, accuracy) ?: return
        webService.trackBeaconStandingOffer(event)
    }

    fun trackMessageAction(message: Message, action: MessageActionState) {
        val messageId = message.messageId ?: message.id
        // A when expression over every state, so a new MessageActionState won't compile until it
        // is mapped here.
        val eventAction = when (action) {
            MessageActionState.PUSH_WHILE_OPEN -> MessageActionEvent.Action.PushWhileOpen
            MessageActionState.PUSH_WHILE_NOT_OPEN -> MessageActionEvent.Action.PushWhileNotOpen
            MessageActionState.RECEIVED -> MessageActionEvent.Action.Received
            MessageActionState.READ -> MessageActionEvent.Action.Read
        }
        val event = MessageActionEvent(trackerConfig.appId, trackerConfig.appUserId, trackerConfig.version, messageId, eventAction)
        send { webService.trackMessageAction(event) }
    }

    fun trackCouponAction(message: Message) {
        // The message's own venue comes first; the configured one is used when it has none.
        val event = CouponActionEvent(trackerConfig.appId, trackerConfig.appUserId, trackerConfig.version,
                message.venueId ?: trackerConfig.venueId,
                CouponActionEvent.Action.Redeemed)
        send { webService.trackCouponAction(event) }
    }

    fun trackAppNotificationState() {
        val enabled = NotificationManagerCompat.from(trackerConfig.context).areNotificationsEnabled()
        val event = AppNotificationStateEvent(trackerConfig.appId, trackerConfig.appUserId, trackerConfig.version, enabled)
        send { webService.trackAppNotificationState(event) }
    }

    /**
     * Unlike beaconEvent, the token may be null here, so region events go out before the app has
     * one.
     */
    private fun regionEvent(latitude: Double, longitude: Double, accuracy: Float) =
            RegionEvent(trackerConfig.appId, trackerConfig.appUserId, trackerConfig.version, trackerConfig.pushDeviceToken,
                    latitude, longitude, accuracy)

    /**
     * Null until the app has its push token, which a beacon event needs.
     */
    private fun beaconEvent(proximityUUID: String, major: Int, minor: Int, latitude: Double, longitude: Double,
                            accuracy: Float): BeaconEvent? {
        val token = trackerConfig.pushDeviceToken ?: return null
        return BeaconEvent(trackerConfig.appId, trackerConfig.appUserId, trackerConfig.version, token,
                latitude, longitude, accuracy, BeaconDevice(proximityUUID, major, minor))
    }

    private fun send(block: suspend () -> Unit) {
        // Tied to no lifecycle: the send keeps running after the caller is gone, and the caller
        // can't cancel it.
        GlobalScope.launch {
            try {
                block()
            } catch (e: Exception) {
                // Cancellation is swallowed without a log; any other Exception is logged and the
                // event is lost. Throwables that aren't Exceptions are not caught.
                if (e !is CancellationException) {
                    Log.e(TAG, "tracker event not sent", e)
                }
            }
        }
    }

    companion object {
        private const val TAG = "DefaultTrackerDataProvider"
    }
}
