/*
 * Logs entry into a venue off the main thread as a log event plus a venue monitor row with an
 * Enter transition, linked by the event's id. The constructor flag only picks single-venue or
 * multi-venue wording in the event type.
 */
package com.renvodex.android.te2.tracker.logger.venuemonitor

import android.os.AsyncTask

import com.renvodex.android.te2.tracker.util.DateUtil
import com.renvodex.te2.core.db.AppDatabase
import com.renvodex.te2.core.entity.LoggerEventsEntity
import com.renvodex.te2.core.entity.VenueMonitorEntity

class VenueEnterLogTask(private val fromSingleVenue: Boolean, private val appDatabase: AppDatabase) : AsyncTask<String, Void, Void>() {
    override fun doInBackground(vararg venues: String): Void? {
        // One timestamp for both rows.
        val now = DateUtil.getTodayPlusDays(0)

        val loggerEventsEntity = LoggerEventsEntity()
        if (fromSingleVenue) {
            loggerEventsEntity.setType("Entering venue single venue " + venues[0])
        } else {
            loggerEventsEntity.setType("Entering venue multi venue " + venues[0])
        }
        loggerEventsEntity.setDateOfLog(now)
        loggerEventsEntity.setData("")
        loggerEventsEntity.setFilter("Venue events")
        loggerEventsEntity.setExportFilter("VENUE_EVENT")
        // Its id must exist before the monitor row is built. Only the first venue argument is
        // used.
        val eventId = appDatabase.loggerEventsDAO().insertLogEvent(loggerEventsEntity)

        val venueMonitorEntity = VenueMonitorEntity()
        venueMonitorEntity.setEventId(eventId)
        venueMonitorEntity.setVenueId(venues[0])
        venueMonitorEntity.setDateOfLog(now)
        venueMonitorEntity.setBoundaryTransition("Enter")
        // Uses the same DAO insert as the new-venue task, and here the transition value is what
        // tells the rows apart.
        appDatabase.venueMonitorDAO().monitorNewVenue(venueMonitorEntity)

        return null
    }
}
