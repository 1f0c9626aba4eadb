package com.renvodex.android.te2.tracker.logger.venuemonitor

import com.renvodex.te2.core.db.AppDatabase

/**
 * Writes venue monitoring, enter and exit to the debug log off the main thread.
 */
object VenueMonitorRepository {
    fun monitorNewVenue(appDatabase: AppDatabase, venueId: String) {
        MonitorNewVenueTask(appDatabase).execute(venueId)
    }

    fun monitorVenueEnter(appDatabase: AppDatabase, venueId: String, fromSingleVenue: Boolean) {
        VenueEnterLogTask(fromSingleVenue, appDatabase).execute(venueId)
    }

    fun monitorVenueExit(appDatabase: AppDatabase, venueId: String, fromSingleVenue: Boolean) {
        VenueExitLogTask(fromSingleVenue, appDatabase).execute(venueId)
    }
}
