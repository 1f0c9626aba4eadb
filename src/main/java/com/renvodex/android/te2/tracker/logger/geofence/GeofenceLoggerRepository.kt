package com.renvodex.android.te2.tracker.logger.geofence

import com.renvodex.te2.core.db.AppDatabase
import com.renvodex.te2.core.entity.GeofenceEntity

/**
 * Writes geofence transitions to the debug log off the main thread.
 */
object GeofenceLoggerRepository {
    fun logGeofenceEnter(appDatabase: AppDatabase, geofenceEntity: GeofenceEntity, fromSingleVenue: Boolean) {
        GeofenceEnterLogTask(fromSingleVenue, appDatabase).execute(geofenceEntity)
    }

    fun logGeofenceExit(appDatabase: AppDatabase, geofenceEntity: GeofenceEntity, fromSingleVenue: Boolean) {
        GeofenceExitLogTask(fromSingleVenue, appDatabase).execute(geofenceEntity)
    }
}
