package com.renvodex.android.te2.tracker.logger.beacons

import com.renvodex.te2.core.db.AppDatabase
import com.renvodex.te2.core.model.BeaconInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Writes beacon enter, exit and standing-offer events to the debug log on the IO dispatcher.
 */
object BeaconLoggerRepository {
    fun logBeaconEnter(appDatabase: AppDatabase, beaconInfo: BeaconInfo, fromSingleVenue: Boolean) {
        GlobalScope.launch(Dispatchers.IO) { logBeaconEnter(fromSingleVenue, beaconInfo, appDatabase) }
    }

    fun logBeaconExit(appDatabase: AppDatabase, beaconInfo: BeaconInfo, fromSingleVenue: Boolean) {
        GlobalScope.launch(Dispatchers.IO) { logBeaconExit(fromSingleVenue, beaconInfo, appDatabase) }
    }

    fun logBeaconStandingOffer(appDatabase: AppDatabase, beaconInfo: BeaconInfo) {
        GlobalScope.launch(Dispatchers.IO) { logBeaconStandingOffer(beaconInfo, appDatabase) }
    }
}
