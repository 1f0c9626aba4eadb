/*
 * Sets up the events module's host side for tests. TestEventsHost answers every bridge call with
 * fixed data: a venue in the given zone, the given POIs, a 300-second walk and an always-online
 * flag. It also records which walks were launched. startEventsModule must run before an
 * Events2ViewModel is created. It configures Events2Module against the local server, installs the
 * host as dataRetriever, sets the venue and drains the main looper. awaitValue keeps a LiveData
 * observed while it polls, so sources that load only when active start their work.
 */
package com.renvodex.android.te2.events

import android.app.Activity
import android.location.Location
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.renvodex.android.te2.events.dataprovider.EventsModuleConfig
import com.renvodex.te2.core.caching.CacheConfiguration
import com.renvodex.te2.core.model.Poi
import com.renvodex.te2.core.model.Position
import com.renvodex.te2.core.model.Venue
import com.renvodex.te2.core.network.BaseModuleConfig
import kotlinx.coroutines.runBlocking
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import java.util.TimeZone

/**
 * The host's side of the events module as DefaultsModule gives it: the venue (with its time zone),
 * its POIs, the user's last location, and what the host opens for a POI.
 */
class TestEventsHost(private val zone: TimeZone, private val pois: List<Poi>,
                     private val lastLocation: Location = Location("test")) : Events2Module.Events2ModuleAppRepositoryBridge {
    /**
     * Holds each destinationIdentifier passed to launchWalkingManActivity, in call order, so a
     * test can check which walk was opened.
     */
    val walkingTo = mutableListOf<String>()

    override suspend fun getMapPoisAsync(venueId: String) = pois
    /**
     * The id is read from Events2Module at call time, and the zone id is attached so that the
     * module's idea of the venue's day follows the test zone.
     */
    override suspend fun fetchVenue() = Venue(Events2Module.venueId).apply { timeZone = zone.id }
    override suspend fun getLastKnownLocationAsync() = lastLocation
    override fun getWalkingPath(poi: Poi): Task<List<Position>> = Tasks.forResult(emptyList())
    override suspend fun getWalkingTimeTask(poi: Poi) = 300L
    /**
     * Integer division on seconds: 300 gives "5 min", 119 gives "1 min", and null gives "0 min".
     */
    override fun getWalkingTimeText(walkingTime: Long?) = "${(walkingTime ?: 0) / 60} min"
    override fun launchPoiDetails(context: Activity, poi: Poi) {}
    override fun launchWalkingManActivity(context: Activity, destinationIdentifier: String) {
        walkingTo.add(destinationIdentifier)
    }
    override fun shouldShowWalkingDirections() = true
    override fun getHasInternetConnectionLiveData(): LiveData<Boolean> = MutableLiveData(true)
}

/**
 * Starts the events module for venueId against the server stand-in, the way BaseApplication and
 * DefaultsModule do; each test takes its own venue, so no fetch time or cache is shared.
 */
fun startEventsModule(venueId: String, host: TestEventsHost) {
    val app = RuntimeEnvironment.getApplication()
    Events2Module.init(app, EventsModuleConfig().apply {
        baseSettings = BaseModuleConfig(app, CacheConfiguration(true, false),
                baseUrl = "http://127.0.0.1:8765/events/", username = "refapp", password = "refapp", venueId = venueId)
        dayLimit = 14
    })
    // The host is installed after init and before the venue is set. runBlocking returns only when
    // setCurrentVenue has completed, and the idle then delivers anything it posted to the main
    // thread.
    Events2Module.dataRetriever = host
    runBlocking { Events2Module.setCurrentVenue(venueId) }
    ShadowLooper.idleMainLooper()
}

/** Waits (running the main looper) until the LiveData, observed, holds a value that passes done. */
fun <T> LiveData<T>.awaitValue(done: (T?) -> Boolean = { it != null }): T? {
    // The observer does nothing; observing only makes the LiveData active.
    val observer = androidx.lifecycle.Observer<T> { }
    observeForever(observer)
    // There is a 10-second ceiling, and on timeout the current value is returned without failing,
    // so the caller's assertion reports what was there.
    val until = System.currentTimeMillis() + 10_000
    while (!done(value) && System.currentTimeMillis() < until) {
        ShadowLooper.idleMainLooper()
        // The short sleep lets background threads make progress between drains of the main looper.
        Thread.sleep(10)
    }
    removeObserver(observer)
    return value
}
