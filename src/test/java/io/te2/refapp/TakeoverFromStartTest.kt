/*
 * Checks that a takeover fetched at one start plays on the next start's splash. The first start
 * runs until the default shared preferences record takeoverFileFetchSuccess, and the StubServer's
 * log shows the sprite image request. The test then resets the repository's shown flag and
 * launches the package's launcher intent again. It advances the main looper's clock to see the
 * takeover's text, and then the move on to NavigationActivity.
 */
package io.te2.refapp

import android.os.Looper
import android.preference.PreferenceManager
import android.view.View
import com.renvodex.android.te2.idleMainUntil
import io.te2.defaults.takeover.TakeoverDataHolderRepository
import org.junit.AfterClass
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubserver.StubServer
import java.time.Duration

/**
 * The takeover from the start, in a process of its own: the takeover repository keeps its state (data in memory, a
 * load in flight) for the whole process, and a load cut off at an earlier test's end can hold back this one.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = RefApplication::class)
class TakeoverFromStartTest {

    /** The takeover scheduled now, fetched with its images at one start, plays on the next start's splash. */
    @Test
    fun theScheduledTakeoverPlaysOnTheSplash() {
        val app = RuntimeEnvironment.getApplication()
        AppStart.startApp()
        // Polls the flag the app stores once the takeover's files are fetched; it reads false
        // until then.
        idleMainUntil { PreferenceManager.getDefaultSharedPreferences(app).getBoolean("takeoverFileFetchSuccess", false) }
        // The image request must be in the log, so the splash has a fetched image to play.
        assertTrue(server.log.toString(), server.log.contains("GET /thumbor/unsafe/88x66/images/takeover-sprite.png"))
        // The next start, in a new process of the same install: the splash's "animation shown" is false again.
        TakeoverDataHolderRepository.isAnimationShown = false
        // The package's launcher intent, as a launcher icon would send it; the non-null assertion
        // fails if the app has none.
        val splash = AppStart.launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        // The safe call treats a splash without the takeover view as not shown yet.
        idleMainUntil { splash.findViewById<View>(R.id.textView_takeover)?.isShown == true }
        // One second of looper time, so the takeover's text has come up before it is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(AppStart.visibleTexts(splash).toString(), "Summer Nights at the Park" in AppStart.visibleTexts(splash))
        // Two more seconds, three in all since the takeover showed, by which point the splash has
        // started the shell.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertTrue(AppStart.follow(splash) is NavigationActivity)
    }

    companion object {
        /**
         * Kept for the class so the test can read its log.
         */
        lateinit var server: StubServer

        @BeforeClass @JvmStatic fun startServer() { server = AppStart.startServer() }
        @AfterClass @JvmStatic fun stopServer() = AppStart.stopServer()
    }
}
