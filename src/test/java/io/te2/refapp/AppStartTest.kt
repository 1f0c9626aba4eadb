package io.te2.refapp

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.AfterClass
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
import stubserver.commerceRoutes
import stubserver.coreRoutes
import stubserver.identityRoutes
import stubserver.queueingRoutes
import stubserver.ticketsRoutes
import java.io.File

/**
 * The app as its users start it: RefApplication from the manifest, the launcher activity, then each
 * activity the app starts, against the server stand-in on the sample data of stubs/data.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = RefApplication::class)
class AppStartTest {

    /** APP-1, APP-5: with location allowed the splash opens the venue shell, whose home shows the park's data. */
    @Test
    fun theLauncherOpensTheVenueHomeWithTheParksHours() {
        val activity = startApp(locationAllowed = true)

        assertTrue(activity is NavigationActivity)
        val texts = visibleTexts(activity.window.decorView)
        assertTrue(texts.toString(), texts.any { it.contains("9:00 AM - 10:00 PM") })
    }

    /** APP-2: on a first start without location the splash hands over to the location onboarding. */
    @Test
    fun withoutLocationTheStartGoesToTheOnboarding() {
        assertTrue(startApp(locationAllowed = false) is OnboardingActivity)
    }

    private fun startApp(locationAllowed: Boolean): Activity {
        val app = RuntimeEnvironment.getApplication()
        if (locationAllowed) shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val launch: Intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        var activity: Activity = Robolectric.buildActivity(Class.forName(launch.component!!.className) as Class<Activity>, launch).setup().get()
        repeat(5) {
            ShadowLooper.idleMainLooper()
            val next: Intent = shadowOf(activity).nextStartedActivity ?: return@repeat
            @Suppress("UNCHECKED_CAST")
            activity = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next).setup().get()
        }
        ShadowLooper.idleMainLooper()
        return activity
    }

    private fun visibleTexts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { visibleTexts(view.getChildAt(it)) }
        else -> emptyList()
    }

    companion object {
        private lateinit var server: StubServer

        /** Started before Robolectric creates RefApplication, whose onCreate already asks for data. */
        @BeforeClass
        @JvmStatic
        fun startServer() {
            server = StubServer(File("stubs/data")).apply {
                coreRoutes()
                identityRoutes()
                ticketsRoutes()
                queueingRoutes()
                commerceRoutes()
            }.start()
        }

        @AfterClass
        @JvmStatic
        fun stopServer() = server.stop()
    }
}
