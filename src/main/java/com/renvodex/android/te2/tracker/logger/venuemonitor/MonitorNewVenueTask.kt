/*
 * Records that a venue started being monitored, off the main thread. It writes a log event naming
 * the venue, then a venue monitor row linked to that event by id.
 */
package com.renvodex.android.te2.tracker.logger.venuemonitor

import android.os.AsyncTask

import com.renvodex.android.te2.tracker.util.DateUtil
import com.renvodex.te2.core.db.AppDatabase
import com.renvodex.te2.core.entity.LoggerEventsEntity
import com.renvodex.te2.core.entity.VenueMonitorEntity

class MonitorNewVenueTask(private val appDatabase: AppDatabase) : AsyncTask<String, Void, Void>() {
    /**
     * Only the first venue id is used, and an empty call fails on the index.
     */
    override fun doInBackground(vararg venues: String): Void? {
        val now = DateUtil.getTodayPlusDays(0)

        val loggerEventsEntity = LoggerEventsEntity()
        loggerEventsEntity.setType("Monitoring venue " + venues[0])
        loggerEventsEntity.setDateOfLog(now)
        loggerEventsEntity.setData("")
        loggerEventsEntity.setFilter("Venue monitoring")
        loggerEventsEntity.setExportFilter("PLACE_MONITOR")
        // Inserted first so its returned id can be set on the monitor row.
        val eventId = appDatabase.loggerEventsDAO().insertLogEvent(loggerEventsEntity)

        val venueMonitorEntity = VenueMonitorEntity()
        venueMonitorEntity.setEventId(eventId)
        venueMonitorEntity.setVenueId(venues[0])
        venueMonitorEntity.setDateOfLog(now)
        appDatabase.venueMonitorDAO().monitorNewVenue(venueMonitorEntity)

        return null
    }
}
