/*
 * Writes a beacon exit as a logger event plus a beacon row marked "Exit beacon". The event type
 * depends on fromSingleVenue, and both rows share one date. The beacon row stores the event id
 * from the first insert. Failures other than cancellation go to the stack trace and Crashlytics
 * and are not thrown to the caller.
 */
package com.renvodex.android.te2.tracker.logger.beacons

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.renvodex.android.te2.tracker.util.DateUtil
import com.renvodex.te2.core.db.AppDatabase
import com.renvodex.te2.core.entity.BeaconsEntity
import com.renvodex.te2.core.entity.LoggerEventsEntity
import com.renvodex.te2.core.model.BeaconInfo
import java.util.concurrent.CancellationException

internal fun logBeaconExit(fromSingleVenue: Boolean, beaconInfo: BeaconInfo, appDatabase: AppDatabase) {
    try {
        // A single date read keeps the event and beacon rows consistent even if the call spans
        // midnight.
        val loggerDate = DateUtil.getTodayPlusDays(0)
        val event = LoggerEventsEntity().apply {
            if (fromSingleVenue) type = "Beacon Exit single venue" else type = "Beacon Exit multi venue"
            data = String.format(
                "uuid: %s, Major: %s, Minor: %s",
                beaconInfo.proximityUUID,
                beaconInfo.major,
                beaconInfo.minor
            )
            filter = "Beacon events"
            exportFilter = "BEACON_EVENT"
            dateOfLog = loggerDate
        }
        // The id returned here becomes the beacon row's eventId, so the order of the two inserts
        // matters.
        val logEventId = appDatabase.loggerEventsDAO().insertLogEvent(event)
        val beacon = BeaconsEntity().apply {
            proximityUUID = beaconInfo.proximityUUID
            major = beaconInfo.major
            minor = beaconInfo.minor
            boundaryTransition = "Exit beacon"
            dateOfLog = loggerDate
            eventId = logEventId
        }
        appDatabase.beaconsDAO().insertLogBeacon(beacon)
    } catch (e: Exception) {
        // Cancellation is dropped silently; nothing is rethrown, so the caller cannot tell whether
        // either row was stored.
        if (e !is CancellationException) {
            e.printStackTrace()
            val crashlytics = FirebaseCrashlytics.getInstance()
            crashlytics.recordException(e)
        }
    }
}
