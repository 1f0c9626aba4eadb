/*
 * Reads, writes and clears the saved parking location as Gson JSON in the given SharedPreferences,
 * and obtains a position to save. saveCurrentLocation either answers at once from cached fixes or
 * registers a single-update listener on the main looper, kept in pendingListener so cancel can
 * remove it. The callback runs at most once. It gets null when there is no manager or no enabled
 * provider.
 */
package biz.te2.carfinder.ui.mvp.interactors

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper
import biz.te2.carfinder.models.ParkingLocation
import com.google.gson.Gson

/**
 * Keeps the parked car's location in the car finder's preferences (key "saved car location") and
 * takes the device's position when the user saves it: the most recent last known fix, else one new
 * fix from the first enabled provider. The caller holds the fine location permission.
 */
class CarFinderInteractorImpl(context: Context?, private val sharedPrefs: SharedPreferences?, locationManager: LocationManager?) {

    /**
     * An injected manager wins; otherwise it is looked up from the context. With neither, it stays
     * null and every save reports null.
     */
    private val locationManager: LocationManager? =
            locationManager ?: context?.getSystemService(Context.LOCATION_SERVICE) as LocationManager?
    private val gson = Gson()
    /**
     * Non-null only while a single-update request is waiting; cleared when the fix arrives or on
     * cancel.
     */
    private var pendingListener: LocationListener? = null

    /**
     * Null when there are no preferences or nothing is stored.
     */
    fun getSavedLocation(): ParkingLocation? =
            sharedPrefs?.getString(KEY_CAR_LOCATION, null)?.let { gson.fromJson(it, ParkingLocation::class.java) }

    /** Takes the current position, stores it and hands it to [onSaved]; null when no position is had. */
    @SuppressLint("MissingPermission")
    fun saveCurrentLocation(onSaved: (ParkingLocation?) -> Unit) {
        val manager = locationManager ?: return onSaved(null)
        val providers = manager.getProviders(true)
        // Keeps the newest cached fix across all enabled providers. For example, a GPS fix 10
        // minutes old loses to a network fix 1 minute old.
        val lastKnown = providers.mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.time }
        if (lastKnown != null) {
            onSaved(store(lastKnown))
            return
        }
        // Only the first enabled provider in the list is asked for a new fix.
        val provider = providers.firstOrNull() ?: return onSaved(null)
        val listener = object : LocationListener {
            override fun onLocationChanged(location: Location) {
                pendingListener = null
                onSaved(store(location))
            }

            override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}
            override fun onProviderEnabled(provider: String) {}
            override fun onProviderDisabled(provider: String) {}
        }
        pendingListener = listener
        manager.requestSingleUpdate(provider, listener, Looper.getMainLooper())
    }

    fun clearSavedLocation() {
        sharedPrefs?.edit()?.remove(KEY_CAR_LOCATION)?.apply()
    }

    /** Drops a position request still waiting. */
    fun cancel() {
        pendingListener?.let { locationManager?.removeUpdates(it) }
        pendingListener = null
    }

    private fun store(location: Location): ParkingLocation {
        // The stored time is when the save happened, not the fix's own time, so an old cached fix
        // still reads as saved now.
        val parkingLocation = ParkingLocation(location.latitude, location.longitude, System.currentTimeMillis())
        sharedPrefs?.edit()?.putString(KEY_CAR_LOCATION, gson.toJson(parkingLocation))?.apply()
        return parkingLocation
    }

    companion object {
        /** The key CarFinderFragment and CarfinderUtils read. */
        const val KEY_CAR_LOCATION = "saved car location"
    }
}
