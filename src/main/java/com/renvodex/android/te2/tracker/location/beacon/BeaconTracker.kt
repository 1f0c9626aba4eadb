package com.renvodex.android.te2.tracker.location.beacon

import android.content.Context
import com.renvodex.te2.core.model.BeaconInfo
import org.altbeacon.beacon.Beacon
import org.altbeacon.beacon.BeaconManager
import org.altbeacon.beacon.Identifier
import org.altbeacon.beacon.MonitorNotifier
import org.altbeacon.beacon.RangeNotifier
import org.altbeacon.beacon.Region

/**
 * Monitors and ranges the registered beacons with AltBeacon while started: region entry and exit
 * go to BeaconRepository's entered / exited beacons, a beacon ranged that was not in range the
 * cycle before to its observed beacon.
 */
class BeaconTracker private constructor(context: Context) : MonitorNotifier, RangeNotifier {

    private val beaconManager: BeaconManager = BeaconManager.getInstanceForApplication(context.applicationContext)
    private val beaconRepository = BeaconRepository.getInstance(context)
    private var regions: Map<Region, BeaconInfo> = emptyMap()
    private val inRange = HashSet<BeaconInfo>()

    @Volatile
    var isStarted = false
        private set

    /**
     * Replaces the registered beacons; while started, the regions follow at once.
     */
    @Synchronized
    fun registerBeacons(beaconInfos: List<BeaconInfo>) {
        val wasStarted = isStarted
        if (wasStarted) stop()
        regions = beaconInfos.associateBy {
            Region("beacon-${it.proximityUUID}-${it.major}-${it.minor}", Identifier.parse(it.proximityUUID),
                    Identifier.fromInt(it.major), Identifier.fromInt(it.minor))
        }
        if (wasStarted) start()
    }

    @Synchronized
    fun start() {
        if (isStarted) return
        isStarted = true
        beaconManager.addMonitorNotifier(this)
        beaconManager.addRangeNotifier(this)
        regions.keys.forEach {
            beaconManager.startMonitoring(it)
            beaconManager.startRangingBeacons(it)
        }
    }

    @Synchronized
    fun stop() {
        if (!isStarted) return
        isStarted = false
        regions.keys.forEach {
            beaconManager.stopRangingBeacons(it)
            beaconManager.stopMonitoring(it)
        }
        beaconManager.removeMonitorNotifier(this)
        beaconManager.removeRangeNotifier(this)
        inRange.clear()
    }

    override fun didEnterRegion(region: Region) {
        regions[region]?.let { beaconRepository.postBeaconEntered(it) }
    }

    override fun didExitRegion(region: Region) {
        regions[region]?.let { beaconRepository.postBeaconExited(it) }
    }

    override fun didDetermineStateForRegion(state: Int, region: Region) {
    }

    override fun didRangeBeaconsInRegion(beacons: Collection<Beacon>, region: Region) {
        val beaconInfo = regions[region] ?: return
        if (beacons.isEmpty()) {
            inRange.remove(beaconInfo)
        } else if (inRange.add(beaconInfo)) {
            beaconRepository.postBeaconObserved(beaconInfo)
        }
    }

    companion object {
        private var sBeaconTracker: BeaconTracker? = null

        @Synchronized
        fun getInstance(context: Context): BeaconTracker {
            return sBeaconTracker ?: BeaconTracker(context).also { sBeaconTracker = it }
        }
    }
}
