/*
 * Logs a geofence entry off the main thread as two linked rows: first a general log event, then
 * the passed geofence stamped with that event's id, the time and an entering transition.
 */
package com.renvodex.android.te2.tracker.logger.geofence

import android.os.AsyncTask

import com.renvodex.android.te2.tracker.util.DateUtil
import com.renvodex.te2.core.db.AppDatabase
import com.renvodex.te2.core.entity.GeofenceEntity
import com.renvodex.te2.core.entity.LoggerEventsEntity

class GeofenceEnterLogTask(private val fromSingleVenue: Boolean, private val appDatabase: AppDatabase) : AsyncTask<GeofenceEntity, Void, Void>() {
    override fun doInBackground(vararg geofenceEntity: GeofenceEntity): Void? {
        // Taken once so both rows share one timestamp.
        val now = DateUtil.getTodayPlusDays(0)

        val loggerEventsEntity = LoggerEventsEntity()
        if (fromSingleVenue) {
            loggerEventsEntity.setType("Geofence Enter from single venue " + geofenceEntity[0].getId())
        } else {
            loggerEventsEntity.setType("Geofence Enter from multi venue " + geofenceEntity[0].getId())
        }
        loggerEventsEntity.setDateOfLog(now)
        loggerEventsEntity.setData("")
        loggerEventsEntity.setFilter("Geofence events")
        loggerEventsEntity.setExportFilter("GEOFENCE_EVENT")
        // Inserted first because its returned id becomes the geofence row's event id.
        val eventId = appDatabase.loggerEventsDAO().insertLogEvent(loggerEventsEntity)

        // Changes the caller's entity in place. Only the first argument is used, so an empty call
        // fails on the index.
        geofenceEntity[0].setBoundaryTransition("Entering geofence")
        geofenceEntity[0].setDateOfLog(now)
        geofenceEntity[0].setEventId(eventId)
        appDatabase.geofenceDAO().insertLogBeacon(geofenceEntity[0])

        return null
    }
}
