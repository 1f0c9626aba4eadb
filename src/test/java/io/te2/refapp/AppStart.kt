package io.te2.refapp

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import stubserver.StubServer
import stubserver.commerceRoutes
import stubserver.coreRoutes
import stubserver.identityRoutes
import stubserver.preferencesRoutes
import stubserver.queueingRoutes
import stubserver.ticketsRoutes
import java.io.File

/**
 * The app as its users start it, for the tests of the jobs: the server stand-in on the sample data of
 * stubs/data (started before Robolectric creates RefApplication, whose onCreate already asks for data),
 * the launcher activity, then each activity the app starts.
 */
object AppStart {
    private var server: StubServer? = null

    fun startServer(data: File = File("stubs/data")): StubServer = StubServer(data).apply {
        coreRoutes()
        identityRoutes()
        preferencesRoutes()
        ticketsRoutes()
        queueingRoutes()
        commerceRoutes()
    }.start().also { server = it }

    fun stopServer() {
        server?.stop()
        server = null
    }

    /** Launches the launcher activity and follows the activities it starts; the last one is returned. */
    fun startApp(locationAllowed: Boolean = true): Activity {
        val app = RuntimeEnvironment.getApplication()
        if (locationAllowed) shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        return follow(launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!))
    }

    /** The activity that [intent] names, created, started and resumed. */
    @Suppress("UNCHECKED_CAST")
    fun launch(intent: Intent): Activity =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()

    /** Follows the activities that [from] starts, one after another; the last one is returned. */
    fun follow(from: Activity): Activity {
        var activity = from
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
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { visibleTexts(view.getChildAt(it)) }
        else -> emptyList()
    }

    fun visibleTexts(activity: Activity): List<String> = visibleTexts(activity.window.decorView)
}
