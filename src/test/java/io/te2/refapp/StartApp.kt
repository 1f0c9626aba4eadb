/*
 * Runs the app's start under Robolectric with native graphics and reports what it reached. The
 * activity's class name and its visible texts go to standard output, and the window's decor view
 * is drawn into a PNG file. There are no assertions, so only the start itself or the file write
 * can fail the run. The StubServer is started for the class from the data folder named by a system
 * property.
 */
package io.te2.refapp

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start, as Android does it: Robolectric creates RefApplication from the manifest and launches the
 * launcher activity; each activity the app starts is launched in turn. The server stand-in serves the
 * data folder (-Dstub.data, default stubs/data). Prints the visible texts of the screen reached and
 * writes a screenshot (-Dstart.screenshot, default target/start.png).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = RefApplication::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        // A user who already allowed location, so the start goes past the onboarding.
        val activity = AppStart.startApp(locationAllowed = true)
        // The decor view covers the whole window, not only the content view.
        val root = activity.window.decorView
        println("Screen: ${activity.javaClass.name}")
        AppStart.visibleTexts(root).forEach { println("  $it") }
        // A relative path resolves against the working directory of the test run.
        val file = File(System.getProperty("start.screenshot", "target/start.png"))
        // Measured and laid out at exactly 1080 by 1920 first, so the draw below has sizes and
        // positions matching the bitmap.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1080, 1920)
        val bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // PNG is lossless, so the quality argument does not change the image; use closes the
        // stream even if compress throws.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${file.absolutePath}")
    }

    companion object {
        /** Started before Robolectric creates RefApplication, whose onCreate already asks for data. */
        @BeforeClass
        @JvmStatic
        fun startServer() {
            // The folder comes from the stub.data property when it is set.
            AppStart.startServer(File(System.getProperty("stub.data", "stubs/data")))
        }

        @AfterClass
        @JvmStatic
        fun stopServer() = AppStart.stopServer()
    }
}
