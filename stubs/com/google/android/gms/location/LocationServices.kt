/*
 * Stand-in for play-services-location's LocationServices: Google Play services, which the served
 * clients talk to, is not on this host. The clients handed out here do their work on Android's
 * LocationManager (GPS provider; under Robolectric fed by its shadow):
 * - FusedLocationProviderClient: location updates, as LocationResults on the app's LocationCallback,
 *   and the last known location;
 * - GeofencingClient: keeps the added geofences and, on adding (initial trigger) and on each fix,
 *   sends the app's PendingIntent each enter / exit with the extras GeofencingEvent reads;
 * - SettingsClient: the location settings check, from whether location is on; when off, a
 *   resolvable failure that opens the location settings.
 * Members of the clients that the app does not call throw UnsupportedOperationException.
 */
package com.google.android.gms.location

import android.annotation.SuppressLint
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper
import android.os.Parcel
import android.os.Parcelable
import android.provider.Settings
import androidx.core.location.LocationManagerCompat
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.common.api.Status
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.lang.reflect.Proxy

object LocationServices {

    @JvmStatic
    fun getFusedLocationProviderClient(context: Context): FusedLocationProviderClient {
        val locationManager = context.applicationContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val listeners = HashMap<LocationCallback, LocationListener>()
        return client(FusedLocationProviderClient::class.java) { name, args ->
            when (name) {
                "requestLocationUpdates" -> {
                    // Only the GPS provider and the request's interval are used, with no minimum
                    // distance; the fused provider also weighs the request's priority, its fastest
                    // interval and the other location sources.
                    val request = args[0] as LocationRequest
                    val callback = args[1] as LocationCallback
                    val listener = LocationListener { callback.onLocationResult(LocationResult.create(listOf(it))) }
                    listeners.put(callback, listener)?.let { locationManager.removeUpdates(it) }
                    @SuppressLint("MissingPermission")
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.interval, 0f, listener,
                            args[2] as Looper)
                    Tasks.forResult<Void>(null)
                }
                "removeLocationUpdates" -> {
                    listeners.remove(args[0])?.let { locationManager.removeUpdates(it) }
                    Tasks.forResult<Void>(null)
                }
                "getLastLocation" -> @SuppressLint("MissingPermission") Tasks.forResult(
                        locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER))
                else -> null
            }
        }
    }

    @JvmStatic
    fun getGeofencingClient(context: Context): GeofencingClient = Geofences.forContext(context.applicationContext)

    @JvmStatic
    fun getSettingsClient(context: Context): SettingsClient = client(SettingsClient::class.java) { name, _ ->
        if (name != "checkLocationSettings") return@client null
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // The LocationSettingsRequest passed in is not read, so the answer depends only on whether
        // location is on, while Play services tests the settings the request asks for.
        if (LocationManagerCompat.isLocationEnabled(locationManager)) {
            val gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
            val network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
            Tasks.forResult(LocationSettingsResponse(LocationSettingsResult(Status.RESULT_SUCCESS,
                    LocationSettingsStates(gps, network, false, gps, network, false))))
        } else {
            val settings = PendingIntent.getActivity(context, 0, Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS),
                    PendingIntent.FLAG_IMMUTABLE)
            Tasks.forException<LocationSettingsResponse>(ResolvableApiException(
                    Status(LocationSettingsStatusCodes.RESOLUTION_REQUIRED, "Location is off", settings)))
        }
    }

    /** An implementation of [type] whose methods [handler] answers by name; null means not supported. */
    private fun <T> client(type: Class<T>, handler: (String, Array<Any?>) -> Any?): T =
            type.cast(Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { proxy, method, args ->
                when (method.name) {
                    "hashCode" -> System.identityHashCode(proxy)
                    "equals" -> proxy === args?.get(0)
                    "toString" -> type.simpleName + " stand-in"
                    else -> handler(method.name, args ?: arrayOf())
                            ?: throw UnsupportedOperationException(method.name + " is not provided by the stand-in")
                }
            })

    /**
     * The geofences of one app, followed on the GPS provider's fixes.
     */
    private class Geofences(private val context: Context) {
        private val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        private val added = LinkedHashMap<String, Pair<Geofence, PendingIntent>>()
        private val inside = HashSet<String>()
        private val listener = LocationListener { location -> onLocation(location, null) }

        val client: GeofencingClient = client(GeofencingClient::class.java) { name, args ->
            when (name) {
                "addGeofences" -> add(args[0] as GeofencingRequest, args[1] as PendingIntent)
                "removeGeofences" -> {
                    val ids = (args[0] as? List<*>)?.map { it.toString() }
                            ?: added.filterValues { it.second == args[0] }.keys.toList()
                    ids.forEach { added.remove(it); inside.remove(it) }
                    if (added.isEmpty()) locationManager.removeUpdates(listener)
                    Tasks.forResult<Void>(null)
                }
                else -> null
            }
        }

        @SuppressLint("MissingPermission")
        private fun add(request: GeofencingRequest, pendingIntent: PendingIntent): Task<Void> {
            if (added.isEmpty()) {
                // Geofences are checked only on GPS fixes here, not on the fused sources Play
                // services follows.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0f, listener, Looper.getMainLooper())
            }
            request.geofences.forEach { added[it.requestId] = it to pendingIntent }
            val ids = request.geofences.map { it.requestId }.toSet()
            val initial = request.initialTrigger
            locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER)?.let { location ->
                if (initial and GeofencingRequest.INITIAL_TRIGGER_ENTER != 0) onLocation(location, ids)
                else ids.filter { isInside(added.getValue(it).first, location) }.forEach { inside.add(it) }
            }
            return Tasks.forResult(null)
        }

        /** Sends each crossing of the geofences (of [only], when given) at [location]. */
        private fun onLocation(location: Location, only: Set<String>?) {
            val entered = mutableListOf<Pair<Geofence, PendingIntent>>()
            val exited = mutableListOf<Pair<Geofence, PendingIntent>>()
            for ((id, entry) in added.toList()) {
                if (only != null && id !in only) continue
                val isIn = isInside(entry.first, location)
                // Only enter and exit are sent: dwell transitions, loitering delay and expiration
                // are not followed, as Play services follows them.
                if (isIn && inside.add(id) && entry.first.transitionTypes and Geofence.GEOFENCE_TRANSITION_ENTER != 0) entered += entry
                if (!isIn && inside.remove(id) && entry.first.transitionTypes and Geofence.GEOFENCE_TRANSITION_EXIT != 0) exited += entry
            }
            send(entered, Geofence.GEOFENCE_TRANSITION_ENTER, location)
            send(exited, Geofence.GEOFENCE_TRANSITION_EXIT, location)
        }

        private fun isInside(geofence: Geofence, location: Location): Boolean {
            val distance = FloatArray(1)
            Location.distanceBetween(geofence.latitude, geofence.longitude, location.latitude, location.longitude, distance)
            return distance[0] <= geofence.radius
        }

        private fun send(crossed: List<Pair<Geofence, PendingIntent>>, transition: Int, location: Location) {
            crossed.groupBy({ it.second }, { it.first }).forEach { (pendingIntent, geofences) ->
                val intent = Intent()
                        .putExtra("com.google.android.location.intent.extra.transition", transition)
                        .putExtra("com.google.android.location.intent.extra.geofence_list", ArrayList(geofences.map { marshall(it) }))
                        .putExtra("com.google.android.location.intent.extra.triggering_location", location)
                pendingIntent.send(context, 0, intent)
            }
        }

        private fun marshall(geofence: Geofence): ByteArray {
            val parcel = Parcel.obtain()
            (geofence as Parcelable).writeToParcel(parcel, 0)
            return parcel.marshall().also { parcel.recycle() }
        }

        companion object {
            private val byContext = HashMap<Context, Geofences>()

            @Synchronized
            fun forContext(context: Context): GeofencingClient = byContext.getOrPut(context) { Geofences(context) }.client
        }
    }
}
