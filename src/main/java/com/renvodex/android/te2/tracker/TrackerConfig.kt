package com.renvodex.android.te2.tracker

import android.content.Context
import com.renvodex.android.te2.tracker.dataprovider.TrackerModuleInteractor
import com.renvodex.te2.core.db.AppDatabase

/**
 * Scan periods, location update frequencies and server identity of the tracker. The scan and
 * location values are vars because SingleVenueTrackerModule replaces them with the app config
 * fetched from the server.
 */
class TrackerConfig(
    val context: Context,
    var foregroundScanPeriod: Long,
    var foregroundBetweenScanPeriod: Long,
    var backgroundScanPeriod: Long,
    var backgroundBetweenScanPeriod: Long,
    var locationUpdateFrequencyTime: Long,
    var locationUpdateFrequencyDistance: Float,
    var locationUpdateFrequencyTimeLow: Long,
    var locationUpdateFrequencyDistanceLow: Float,
    var compassBearingUpdateFrequency: Int,
    var locationAccuracyThreshold: Float,
    var venueId: String,
    var uploadDelay: Int,
    val baseUrl: String,
    val multiVenueUrl: String?,
    val appServerUserName: String?,
    val appServerPassword: String?,
    val appId: String,
    val appUserId: String,
    val version: String,
    var pushDeviceToken: String?,
    var contentVersion: String?,
    var username: String?,
    var password: String?,
    val trackerModuleInteractor: TrackerModuleInteractor?,
    val appDatabase: AppDatabase?,
    val beaconScanningEnabled: Boolean
)
