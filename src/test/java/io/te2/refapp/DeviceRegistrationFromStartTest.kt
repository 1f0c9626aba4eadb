/*
 * Checks that a first start, where the onboarding's location request is granted, ends in a PUT of
 * the device's information carrying a push token. The test marks the active network as validated
 * and turns location on. It starts the app with location not yet allowed, taps "Allow Location",
 * grants what was asked through the shadow application and hands the result back to the onboarding
 * before following it to the next activity. It then lets both the wall clock and the main looper's
 * clock pass the worker's 20 s delay and reads the StubServer's log. The server spans the whole
 * class; the activity reached is handed to endProcess after the test.
 */
package io.te2.refapp

import android.app.Activity
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.provider.Settings
import com.renvodex.android.te2.idleMainUntil
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkCapabilities
import stubserver.StubServer
import java.util.concurrent.TimeUnit

/**
 * Device registration from the start: the start enqueues RegistrationWorker, which, once online and 20 s on, sends the
 * device's information (PUT app/devices). A class of its own: WorkManager's network tracker keeps the
 * first app of its process.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = RefApplication::class)
class DeviceRegistrationFromStartTest {

    /**
     * Assigned from the activity the onboarding leads to; endProcess reads it after each test.
     */
    private lateinit var activity: Activity

    @After
    fun endProcess() = AppStart.endProcess(activity)

    /** A first start (nothing sent before) where the user allows location sends the device's information with its push token. */
    @Test
    fun theStartRegistersTheDevice() {
        // Gives the active network a validated capability, so the registration's wait for being
        // online is met from the start.
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        })
        // Wall-clock start of the flow; the sleep below waits until 21000 ms after it, one second
        // past the 20 s delay.
        val started = System.currentTimeMillis()
        // The onboarding's Allow, on a device whose location is on: Android's permission dialog grants it, and the onboarding starts the tracker.
        Settings.Secure.putInt(RuntimeEnvironment.getApplication().contentResolver, Settings.Secure.LOCATION_MODE,
            Settings.Secure.LOCATION_MODE_HIGH_ACCURACY)
        // With location not yet allowed, the start stops on the onboarding, which is the activity
        // returned here.
        val onboarding = AppStart.startApp(locationAllowed = false)
        AppStart.tap(onboarding, "Allow Location")
        // The request the Allow tap made; its code and permissions are reused below so the result
        // answers that exact request.
        val asked = shadowOf(onboarding).lastRequestedPermission
        // Takes the permission dialog's intent off the shadow's started-activity queue before the
        // onboarding is followed.
        shadowOf(onboarding).nextStartedActivity // Android's permission dialog
        // The permissions are granted before the callback runs, so any permission check made
        // inside it sees them granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*asked.requestedPermissions)
        // One PERMISSION_GRANTED per requested permission, sized to match the request's array.
        onboarding.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
            IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        activity = AppStart.follow(onboarding)
        // WorkManager measures the worker's initial delay on the wall clock, and runs it from the main looper.
        Thread.sleep(maxOf(0, started + 21000 - System.currentTimeMillis()))
        // Advances the main looper's own clock by 21 s, so main-thread tasks posted with a delay
        // come due.
        shadowOf(Looper.getMainLooper()).idleFor(21, TimeUnit.SECONDS)
        // Polls until the PUT shows up in the server's log.
        idleMainUntil { server.log.any { it.startsWith("PUT /app/devices") } }
        val sent = server.log.firstOrNull { it.startsWith("PUT /app/devices") }
        // The whole log is the failure message; the pattern needs a non-empty token between the
        // quotes.
        assertTrue(server.log.toString(), sent != null && sent.contains("\"platform\":\"ANDROID\"") &&
                Regex("\"pushDeviceToken\":\"[^\"]+\"").containsMatchIn(sent))
    }

    companion object {
        /**
         * One server for the class, read by the test through its log.
         */
        private lateinit var server: StubServer

        @BeforeClass
        @JvmStatic
        fun startServer() {
            server = AppStart.startServer()
        }

        @AfterClass
        @JvmStatic
        fun stopServer() = AppStart.stopServer()
    }
}
