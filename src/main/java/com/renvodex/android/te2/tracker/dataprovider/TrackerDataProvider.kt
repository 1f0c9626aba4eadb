package com.renvodex.android.te2.tracker.dataprovider

import com.google.android.gms.tasks.Task
import com.renvodex.te2.core.model.BeaconInfo
import com.renvodex.te2.core.model.GeofenceInfo
import com.renvodex.te2.core.model.Poi
import com.renvodex.te2.core.model.RegionEvent

/**
 * What the location tracker reads from the server (the venue's geofences and beacons, the POIs'
 * beacons) and reports to it (location, venue, geofence and beacon changes).
 */
interface TrackerDataProvider {
    fun fetchBeacons(): Task<List<BeaconInfo>>

    fun fetchPoiAllBeacons(): Task<List<Poi>>

    suspend fun fetchGeofenceInfo(): List<GeofenceInfo>?

    fun trackLocationUpdated(latitude: Double, longitude: Double, accuracy: Float)

    fun trackVenueEnterExit(venueId: String, isInVenue: Boolean, regionEvent: RegionEvent)

    fun trackBeaconChanged(proximityUUID: String, major: Int, minor: Int, latitude: Double, longitude: Double,
                           accuracy: Float, entered: Boolean)

    fun trackGeoFenceChanged(id: String, latitude: Double, longitude: Double, accuracy: Float, entered: Boolean)
}
