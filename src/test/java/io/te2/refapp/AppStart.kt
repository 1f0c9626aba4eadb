/*
 * Helpers for tests that run the whole reference app under Robolectric. One StubServer, started
 * per test class with every route group, serves the app. startApp grants permissions and launches
 * the launcher intent, then follow keeps launching each activity the last one started. The view
 * helpers read shown text and tap it. endProcess and forgetProcessState clear what Robolectric
 * would otherwise carry from one test's app into the next: static singletons, queued intents,
 * permissions and preferences. Tests extend ProcessEndsAfterEachTest so that the static part is
 * cleared after every test.
 */
package io.te2.refapp

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.preference.PreferenceManager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.test.platform.app.InstrumentationRegistry
import com.renvodex.android.te2.idleMainUntil
import com.renvodex.android.te2.tracker.location.GeofenceTracker
import com.renvodex.android.te2.tracker.location.beacon.BeaconRepository
import com.renvodex.android.te2.tracker.location.beacon.BeaconTracker
import com.renvodex.android.te2.tracker.system.location.LocationStateLiveData
import com.renvodex.android.te2.tracker.system.network.NetworkDetailsRepository
import org.junit.After
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkInfo
import stubserver.StubServer
import stubserver.commerceRoutes
import stubserver.coreRoutes
import stubserver.identityRoutes
import stubserver.preferencesRoutes
import stubserver.queueingRoutes
import stubserver.ticketsRoutes
import java.io.File

/**
 * The app as its users start it, for the from-the-start tests: the server stand-in on the sample data of
 * stubs/data (started before Robolectric creates RefApplication, whose onCreate already asks for data),
 * the launcher activity, then each activity the app starts.
 */
/**
 * For test classes whose tests share a JVM without ending each app's process: after each test the
 * tracker's objects of its app go with it, as at the end of its process, and the next app builds its own.
 */
abstract class ProcessEndsAfterEachTest {
    /**
     * Runs after each test of a subclass, so the next test's app finds the tracker's and
     * androidx's static fields empty.
     */
    @After
    fun forgetProcessState() = AppStart.forgetProcessState()
}

object AppStart {
    /**
     * Set by startServer so that stopServer can stop it without the caller keeping a reference.
     */
    private var server: StubServer? = null

    /**
     * All route groups are registered before start, and the started server is both returned and
     * remembered.
     */
    fun startServer(data: File = File("stubs/data")): StubServer = StubServer(data).apply {
        coreRoutes()
        identityRoutes()
        preferencesRoutes()
        ticketsRoutes()
        queueingRoutes()
        commerceRoutes()
    }.start().also { server = it }

    fun stopServer() {
        // Clearing the field makes a second stopServer do nothing.
        server?.stop()
        server = null
    }

    /** Launches the launcher activity and follows the activities it starts; the last one is returned. */
    fun startApp(locationAllowed: Boolean = true): Activity {
        val app = RuntimeEnvironment.getApplication()
        // Granted at install, as Android grants a normal permission the manifest asks for.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE)
        // Without this grant, ACCESS_FINE_LOCATION stays in whatever state the shadow application
        // already had, which is how the onboarding path is reached.
        if (locationAllowed) shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // The launcher intent must name a component, because launch resolves the activity class
        // from it.
        return follow(launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!))
    }

    /** The device's Wi-Fi goes [connected] or not, broadcast to the app as Android does (Robolectric's default network is not connected). */
    fun network(connected: Boolean) {
        val app = RuntimeEnvironment.getApplication()
        // The arguments are state, type Wi-Fi, subtype 0, available true, and connected as given.
        // The app's connectivity receivers see the change only through the broadcast that follows.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
            if (connected) NetworkInfo.DetailedState.CONNECTED else NetworkInfo.DetailedState.DISCONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, connected))
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
    }

    /** The activity that [intent] names, created, started and resumed. */
    @Suppress("UNCHECKED_CAST")
    fun launch(intent: Intent): Activity =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()

    /** Follows the activities that [from] starts, one after another; the last one is returned. */
    fun follow(from: Activity): Activity {
        var activity = from
        // At most five hops. return@repeat ends only the current pass, so later passes still idle
        // the looper and pick up an activity that starts late.
        repeat(5) {
            ShadowLooper.idleMainLooper()
            val next: Intent = shadowOf(activity).nextStartedActivity ?: return@repeat
            activity = launch(next)
        }
        ShadowLooper.idleMainLooper()
        return activity
    }

    fun visibleTexts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        // Only non-blank texts count. Hiding a ViewGroup removes the texts of all its children,
        // because recursion stops at any view that is not VISIBLE.
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { visibleTexts(view.getChildAt(it)) }
        else -> emptyList()
    }

    fun visibleTexts(activity: Activity): List<String> = visibleTexts(activity.window.decorView)

    /** The shown view whose text is [text], or null. */
    fun findText(view: View, text: String): View? = when {
        // The text must match exactly, and isShown also requires every ancestor to be visible. The
        // search is depth-first, so the first match in child order wins.
        view is TextView && view.text?.toString() == text && view.isShown -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findText(view.getChildAt(it), text) }
        else -> null
    }

    /** Runs the main looper until [activity] shows [text]; fails with what it shows otherwise. */
    fun waitForText(activity: Activity, text: String) {
        idleMainUntil { visibleTexts(activity).contains(text) }
        // The assertion message is the list of shown texts, so a failure reports what the screen
        // held instead.
        assertTrue(visibleTexts(activity).toString(), visibleTexts(activity).contains(text))
    }

    /** Taps what a finger on [text] taps: the text's view or the row or card around it that handles clicks. */
    fun tap(activity: Activity, text: String) {
        var view: View? = findText(activity.window.decorView, text)
        assertTrue("$text not shown: ${visibleTexts(activity)}", view != null)
        // Climbs from the text's view through its parents until it finds one with a click listener
        // or marked clickable. That view gets the click, as a finger on a list row would.
        while (view != null && !view.hasOnClickListeners() && !view.isClickable) view = view.parent as? View
        view!!.performClick()
        ShadowLooper.idleMainLooper()
    }

    /** Ends [activity] as the end of its process would, so its LiveData observers stop. */
    fun close(activity: Activity) {
        // The same order Android uses when an activity ends: pause, stop, destroy. The looper is
        // idled afterwards so destroy-time posts run.
        InstrumentationRegistry.getInstrumentation().run {
            callActivityOnPause(activity)
            callActivityOnStop(activity)
            callActivityOnDestroy(activity)
        }
        ShadowLooper.idleMainLooper()
    }

    /**
     * Ends a test's run of the app as the end of its process would, so that the next test of its class
     * starts as a fresh install: Robolectric keeps from one test to the next the modules' singletons
     * (with the LiveData that the [open] activities, closed here, still observe), the tracker's
     * process-wide objects, the started activities and services not yet taken, the granted permissions
     * and the preferences.
     */
    fun endProcess(vararg open: Activity) {
        // Activities are closed before the static fields are cleared, so their observers detach
        // from the old LiveData first.
        open.forEach { close(it) }
        forgetProcessState()
        val app = RuntimeEnvironment.getApplication()
        // Preferences written with apply() reach the disk on Android's queued-work thread: wait for them first.
        Class.forName("android.app.QueuedWork").getMethod("waitToFinish").invoke(null)
        // Drains the queues of started activities and services, so the next test's follow does not
        // pick up this test's intents.
        while (shadowOf(app).nextStartedActivity != null || shadowOf(app).nextStartedService != null) continue
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit()
        // Clears every preferences file found on disk, not only the default one, using the file
        // name without .xml as the preferences name.
        File(app.applicationInfo.dataDir, "shared_prefs").list()?.forEach {
            app.getSharedPreferences(it.removeSuffix(".xml"), Context.MODE_PRIVATE).edit().clear().commit()
        }
    }

    /** The tracker's and androidx's process-wide objects (bound to the app that made them): the next app builds its own, as a fresh process does. */
    fun forgetProcessState() {
        // Sets the field to null by reflection. The owner is null for a static field, and the
        // singleton object for an instance field such as the NetworkDetailsRepository field.
        fun clear(type: Class<*>, field: String, owner: Any? = null) =
            type.getDeclaredField(field).apply { isAccessible = true }.set(owner, null)
        clear(NetworkDetailsRepository::class.java, "mNetworkDetailsLiveDataWeakReference", NetworkDetailsRepository.instance)
        clear(GeofenceTracker::class.java, "sGeofenceTracker")
        clear(LocationStateLiveData::class.java, "sLocationStateLiveData")
        clear(BeaconRepository::class.java, "sBeaconRepository")
        clear(BeaconTracker::class.java, "sBeaconTracker")
        // androidx keeps the factory of the process's one Application: a new app must not get view models of the old one.
        clear(ViewModelProvider.AndroidViewModelFactory::class.java, "sInstance")
    }
}
