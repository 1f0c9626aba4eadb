/*
 * Runs the RefApplication's location tracking end to end under Robolectric. startTracking denies
 * location, presses the onboarding's enable button, grants what it asked for, follows the
 * activities it starts, and waits for the geofence fetch. fix feeds GPS readings through the
 * shadow LocationManager. Robolectric only records service starts, so settle idles the main looper
 * and hands each recorded GeofenceIntentService intent to one service instance. until polls with
 * settle and checks the server log or the debug log table. After each test the process is ended
 * and singletons are reset by reflection, so the next test's app starts clean.
 */
package com.renvodex.android.te2.tracker

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.net.ConnectivityManager
import android.location.LocationManager
import android.os.Looper
import android.provider.Settings
import androidx.lifecycle.ViewModelProvider
import androidx.work.WorkManager
import com.renvodex.android.te2.tracker.location.GeofenceIntentService
import com.renvodex.android.te2.tracker.location.GeofenceRepository
import com.renvodex.android.te2.tracker.location.LocationRepository
import com.renvodex.android.te2.tracker.multivenue.CurrentVenueIdLiveData
import com.renvodex.android.te2.tracker.standingoffer.StandingOfferWorker
import com.renvodex.te2.core.db.AppDatabase
import io.te2.refapp.AppStart
import io.te2.refapp.OnboardingActivity
import io.te2.refapp.R
import io.te2.refapp.RefApplication
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import stubserver.StubServer
import java.util.concurrent.TimeUnit

/**
 * The tracker as the app starts it: the location onboarding's "enable" starts it once the user grants
 * location (the venue's geofences are then fetched); the device's GPS fixes then reach the app and the
 * server stand-in.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = RefApplication::class)
class TrackerFromStartTest {

    @After
    fun endProcess() {
        // Ending the process comes first; the reset below then runs after this test's app has
        // stopped.
        AppStart.endProcess()
        forgetProcessObjects()
    }
    /**
     * Getters, because each test has its own application.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val locationManager get() = app.getSystemService(LocationManager::class.java)

    /** The user allows location in the onboarding; the app then opens the shell with the tracker running. */
    private fun startTracking(): Activity {
        // Location must be on for the device and for GPS, in high-accuracy mode, for the
        // provider's readings to reach the app.
        shadowOf(locationManager).setLocationEnabled(true)
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        Settings.Secure.putInt(app.contentResolver, Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY)
        // A fresh install: location not yet allowed, no choice made.
        AppStart.endProcess()
        // Both permissions are denied, so the onboarding has to ask for them.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val onboarding = AppStart.startApp(locationAllowed = false) as OnboardingActivity
        onboarding.findViewById<android.view.View>(R.id.onboarding_enable_btn).performClick()
        // Holds the request the enable button made. Exactly those permissions are granted and
        // reported back as granted, as the system dialog would do.
        val asked = shadowOf(onboarding).lastRequestedPermission
        shadowOf(app).grantPermissions(*asked.requestedPermissions)
        onboarding.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
            IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        // The network comes up.
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        // The app's screens that follow (a location-settings prompt is Android's, not the app's).
        var shell: Activity = onboarding
        // Up to five rounds, each settling and taking the next started activity. Intents with no
        // component, such as the system's location-settings prompt, are skipped; return@repeat
        // ends only that round.
        repeat(5) {
            settle()
            val next = shadowOf(shell).nextStartedActivity ?: return@repeat
            if (next.component != null) shell = AppStart.launch(next)
        }
        // The venue's geofence request is the sign that tracking has started.
        until { sent("GET", "/app/venues/TE2_PARK/geofences").isNotEmpty() }
        return shell
    }

    /** A GPS fix, delivered the way the location provider delivers it. */
    private fun fix(lat: Double, lon: Double, accuracy: Float) {
        // The time is set to now, and the accuracy given is in metres.
        shadowOf(locationManager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = lat; longitude = lon; this.accuracy = accuracy; time = System.currentTimeMillis()
        })
        settle()
    }

    /** The app's geofence service, started once: as on Android, its one worker thread handles the intents in turn. */
    private val geofenceService by lazy { Robolectric.buildService(GeofenceIntentService::class.java).create().get() }

    /** Runs the main looper and the geofence service as Android would start it (Robolectric only records the start). */
    private fun settle() {
        // Runs the main-thread work first, which may start the service.
        shadowOf(Looper.getMainLooper()).idle()
        while (true) {
            // Each call takes one recorded start; intents for other services are taken and
            // dropped.
            val intent: Intent = shadowOf(app).nextStartedService ?: break
            if (intent.component?.className != GeofenceIntentService::class.java.name) continue
            // Intents are handled in turn on this thread with startId 1 each time, much as the
            // service's single worker would handle them.
            geofenceService.onStartCommand(intent, 0, 1)
        }
        // Idles again for results the service posted back to the main thread.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Polls for up to 20 seconds, then asserts, so a timeout fails with the server's log in the
     * message.
     */
    private fun until(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 20000
        while (!done() && System.currentTimeMillis() < deadline) {
            settle()
            Thread.sleep(20)
        }
        assertTrue("timed out; the server had: " + server.log, done())
    }

    /** The requests the app sent to [path] ("METHOD /path body"). */
    private fun sent(method: String, path: String) =
        server.log.toList().filter { it == "$method $path" || it.startsWith("$method $path ") || it.startsWith("$method $path?") }

    /** The device's fixes become the app's location and are sent to the server. */
    @Test
    fun theLocationFollowsTheDevice() {
        startTracking()
        fix(28.4190, -81.5800, 4f)
        // Waits for a location post whose body holds the latitude just sent.
        until { sent("POST", "/app/tracker/location").any { "28.419" in it } }
        // The app's own location must equal the reading to within 1e-9 of a degree.
        assertEquals(28.4190, LocationRepository.getInstance().locationLiveData.value!!.latitude, 1e-9)
    }

    /** The venue transition the app last heard ("616 TE2_PARK" an entry, "523 TE2_PARK" an exit). */
    private fun venueTransition() = CurrentVenueIdLiveData.instance.value?.let { "${it.boundaryTransition} ${it.venueId}" }

    /**
     * Process-wide objects that the next test's app would otherwise take over from this one's, begun
     * afresh as in a new process: the tracker's transition LiveData (they would replay this app's last
     * transition to the next app's tracker) and the view models' factory (bound to this app, so the
     * next app's onboarding would read this app's preferences).
     */
    private fun forgetProcessObjects() {
        // Both classes keep instance in a Kotlin lazy delegate stored in the static
        // instance$delegate. Setting the delegate's _value to an object built with the private
        // no-argument constructor makes the next instance read return that object.
        listOf(CurrentVenueIdLiveData::class.java, GeofenceRepository::class.java).forEach { type ->
            val lazy = type.getDeclaredField("instance\$delegate").apply { isAccessible = true }.get(null)
            val fresh = type.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
            lazy.javaClass.getDeclaredField("_value").apply { isAccessible = true }.set(lazy, fresh)
        }
        // Cleared so the next getInstance builds a factory bound to the next test's application.
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
    }

    /** The debug log's events (their type), oldest first, as the logger screen reads them from the database. */
    private fun loggedEvents(): List<String> =
        AppDatabase.getAppDatabase(app).openHelper.readableDatabase.query("SELECT type FROM logger_events ORDER BY id").use { rows ->
            generateSequence { if (rows.moveToNext()) rows.getString(0) else null }.toList()
        }

    /** A fix inside the park enters the venue; one far from it leaves it, and the server hears of the exit. */
    @Test
    fun theVenueIsEnteredAndLeftWithTheDevice() {
        startTracking()
        // A reading inside the park, expected to produce the entry transition.
        fix(28.4176, -81.5811, 4f)
        until { venueTransition() == "616 TE2_PARK" }
        // About 0.03 of a degree north of the first reading, far enough to leave the venue.
        fix(28.4500, -81.5811, 4f)
        until { venueTransition() == "523 TE2_PARK" }
        // The exit post's body must carry the latitude of the reading that left.
        until { sent("POST", "/app/tracker/geofences/TE2_PARK/exit").any { "28.45" in it } }
    }

    /** The fix inside the park crosses its geofence; the geofence enter reaches the server. */
    @Test
    fun aFixInsideTheParkEntersItsGeofence() {
        startTracking()
        // The enter post's body must carry this reading's latitude.
        fix(28.4178, -81.5813, 4f)
        until { sent("POST", "/app/tracker/geofences/TE2_PARK/enter").any { "28.4178" in it } }
    }

    /** The entry is written to the debug log: the geofence crossed and the venue entered. */
    @Test
    fun theEntryIsLogged() {
        startTracking()
        // Only events logged after this count are checked, so older rows in the table don't count.
        val before = loggedEvents().size
        fix(28.4177, -81.5812, 4f)
        until { loggedEvents().drop(before).containsAll(listOf("Geofence Enter from multi venue TE2_PARK", "Entering venue single venue TE2_PARK")) }
    }

    /**
     * Once the venue home is up, the venue's standing-offer beacon (its venue detail) is offered: in
     * the debug log, and queued for the server (the post waits for the work's network and needs a push token).
     */
    @Test
    fun theVenuesStandingOfferIsOffered() {
        // No startTracking here: the offer is expected from the app start alone.
        val before = loggedEvents().size
        AppStart.startApp()
        until {
            // Each round also moves the main looper's clock on by one second, so delayed posts get
            // to run.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
            loggedEvents().drop(before).contains("Beacon Standing Offer")
        }
        // The work is looked up by a tag equal to the worker's class name; only being queued is
        // checked.
        assertTrue(WorkManager.getInstance(app).getWorkInfosByTag(StandingOfferWorker::class.java.name).get().isNotEmpty())
    }

    companion object {
        lateinit var server: StubServer
        /**
         * Process state is forgotten before this class's server starts.
         */
        @BeforeClass @JvmStatic fun startServer() { AppStart.forgetProcessState(); server = AppStart.startServer() }
        @AfterClass @JvmStatic fun stopServer() = AppStart.stopServer()
    }
}
