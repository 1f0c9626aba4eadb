/*
 * Logs a location permission state off the main thread. It writes a general log event whose type
 * text carries the permission value, then the passed permission entity linked to that event by id.
 */
package com.renvodex.android.te2.tracker.logger.locationpermission

import android.os.AsyncTask

import com.renvodex.android.te2.tracker.util.DateUtil
import com.renvodex.te2.core.db.AppDatabase
import com.renvodex.te2.core.entity.LocationPermissionsEntity
import com.renvodex.te2.core.entity.LoggerEventsEntity

class LocationPermissionLogTask(private val appDatabase: AppDatabase) : AsyncTask<LocationPermissionsEntity, Void, Void>() {

    override fun doInBackground(vararg permissions: LocationPermissionsEntity): Void? {
        // Shared by both rows so their times match.
        val now = DateUtil.getTodayPlusDays(0)

        val loggerEventsEntity = LoggerEventsEntity()
        loggerEventsEntity.setType("Location permissions " + permissions[0].getLocationPermission())
        loggerEventsEntity.setDateOfLog(now)
        loggerEventsEntity.setData("")
        loggerEventsEntity.setFilter("Location permissions")
        loggerEventsEntity.setExportFilter("LOCATION_ACCESS")
        // Must run before the permission insert, which needs this id. Only the first argument is
        // read.
        val eventId = appDatabase.loggerEventsDAO().insertLogEvent(loggerEventsEntity)

        permissions[0].setEventId(eventId)
        permissions[0].setDateOfLog(now)
        appDatabase.loggerLocationPermissionsDAO().insertLoggerHasPermissions(permissions[0])

        return null
    }
}
