/*
 * Logs a standing-offer hit for a beacon. It writes one logger event, with a fixed type and no
 * single or multi venue split, then a beacon row linked to it by the inserted event id. The beacon
 * row's boundary is recorded as "Enter beacon", the same value the enter log uses. Exceptions
 * other than cancellation are printed and sent to Crashlytics, never rethrown.
 */
package com.renvodex.android.te2.tracker.logger.beacons

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.renvodex.android.te2.tracker.util.DateUtil
import com.renvodex.te2.core.db.AppDatabase
import com.renvodex.te2.core.entity.BeaconsEntity
import com.renvodex.te2.core.entity.LoggerEventsEntity
import com.renvodex.te2.core.model.BeaconInfo
import java.util.concurrent.CancellationException

internal fun logBeaconStandingOffer(beaconInfo: BeaconInfo, appDatabase: AppDatabase) {
    try {
        // This one date is shared by both rows.
        val loggerDate = DateUtil.getTodayPlusDays(0)
        val event = LoggerEventsEntity().apply {
            type = "Beacon Standing Offer"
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
        // The beacon insert below depends on this id, so it has to follow this call.
        val logEventId = appDatabase.loggerEventsDAO().insertLogEvent(event)
        val beacon = BeaconsEntity().apply {
            proximityUUID = beaconInfo.proximityUUID
            major = beaconInfo.major
            minor = beaconInfo.minor
            // Because this matches the enter log, standing offers can be told apart from enters
            // only through the linked event's type.
            boundaryTransition = "Enter beacon"
            dateOfLog = loggerDate
            eventId = logEventId
        }
        appDatabase.beaconsDAO().insertLogBeacon(beacon)
    } catch (e: Exception) {
        // A cancellation ends the function with no report; other exceptions are reported and also
        // stop here.
        if (e !is CancellationException) {
            e.printStackTrace()
            val crashlytics = FirebaseCrashlytics.getInstance()
            crashlytics.recordException(e)
        }
    }
}
