/*
 * Extends TrackerEvent with a location fix and an optional push token. id defaults to a random
 * UUID and eventType to "notificationState". The init block packs lat, lng and accuracy into a
 * nested LocationInfo.
 */
package com.renvodex.te2.core.model

import java.util.UUID

open class RegionEvent(
        appId: String,
        appUserId: String,
        version: String,
        pushDeviceToken: String?,
        lat: Double,
        lng: Double,
        accuracy: Float,
        id: String = UUID.randomUUID().toString(),
        eventType: String = "notificationState"
): TrackerEvent(appId = appId, appUserId = appUserId, version = version) {

    val id: String = id
    val eventType: String = eventType
    var location: LocationInfo
    var pushDeviceToken: String?

    class LocationInfo {
        var horizontalAccuracy: Float = 0f
        var lat: Double = 0.0
        var lon: Double = 0.0
    }

    init {
        this.pushDeviceToken = pushDeviceToken
        val locationInfo = LocationInfo()
        with(locationInfo) {
            horizontalAccuracy = accuracy
            // Inside with, an unqualified lat means the constructor parameter, so the property
            // needs this. The lng parameter is stored as lon.
            this.lat = lat
            lon = lng
        }
        location = locationInfo
    }

}
