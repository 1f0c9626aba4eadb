package com.renvodex.android.te2.tracker.location

import android.content.Intent
import android.location.Location
import android.os.Looper
import android.os.Parcel
import android.os.Parcelable
import com.google.android.gms.location.Geofence
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Play services delivers a geofence crossing to GeofenceIntentService as an intent with the
 * transition, the triggering geofences (marshalled parcels) and the triggering location; the
 * service turns it into one GeofenceTransitionEvent per geofence on GeofenceRepository, or an
 * error message when the intent carries an error code.
 */
@RunWith(RobolectricTestRunner::class)
class GeofenceIntentServiceTest {

    private fun deliver(intent: Intent, until: () -> Boolean) {
        val service = Robolectric.buildService(GeofenceIntentService::class.java, intent).create().get()
        service.onStartCommand(intent, 0, 1)
        // The service works on its own thread and posts to the main thread.
        val deadline = System.currentTimeMillis() + 5000
        while (!until() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    private fun marshalled(id: String): ByteArray {
        val geofence = Geofence.Builder().setRequestId(id).setCircularRegion(28.4177, -81.5812, 150f)
            .setExpirationDuration(Geofence.NEVER_EXPIRE)
            .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER or Geofence.GEOFENCE_TRANSITION_EXIT).build()
        val parcel = Parcel.obtain()
        (geofence as Parcelable).writeToParcel(parcel, 0)
        return parcel.marshall().also { parcel.recycle() }
    }

    @Test
    fun enterTransitionIsPostedForEachTriggeringGeofence() {
        val location = Location("fused").apply { latitude = 28.4177; longitude = -81.5812; accuracy = 12f }
        val intent = Intent(RuntimeEnvironment.getApplication(), GeofenceIntentService::class.java)
            .putExtra("com.google.android.location.intent.extra.transition", Geofence.GEOFENCE_TRANSITION_ENTER)
            .putExtra("com.google.android.location.intent.extra.geofence_list", arrayListOf(marshalled("gate-north"), marshalled("TE2_PARK")))
            .putExtra("com.google.android.location.intent.extra.triggering_location", location)
        val events = mutableListOf<GeofenceTransitionEvent>()
        GeofenceRepository.instance.geofenceTransitionLiveData.observeForever { events.add(it) }

        deliver(intent) { events.lastOrNull()?.id == "TE2_PARK" }

        // Both reach the observer, in order, though posted at once from the worker thread.
        assertEquals(listOf("gate-north", "TE2_PARK"), events.takeLast(2).map { it.id })
        val last = events.last()
        assertEquals(Geofence.GEOFENCE_TRANSITION_ENTER, last.geofenceTransition)
        assertEquals(28.4177, last.location.lat, 1e-9)
    }

    @Test
    fun errorIntentPostsTheStatusMessage() {
        val intent = Intent(RuntimeEnvironment.getApplication(), GeofenceIntentService::class.java)
            .putExtra("gms_error_code", 1000)
        val errors = mutableListOf<String>()
        GeofenceRepository.instance.geofenceErrorLiveData.observeForever { errors.add(it) }

        deliver(intent) { errors.isNotEmpty() }

        assertEquals(listOf("GEOFENCE_NOT_AVAILABLE"), errors)
    }
}
