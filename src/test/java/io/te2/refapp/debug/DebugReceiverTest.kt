/*
 * Sends the "setDebug" broadcast to the app's own package and reads back DebugConfig. The same
 * name is switched on and then off, showing that the value extra sets the state and that a name
 * not sent stays off.
 */
package io.te2.refapp.debug

import android.content.Intent
import com.renvodex.te2.core.debug.DebugConfig
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

/**
 * The debug broadcast, delivered to the manifest's DebugReceiver, switches a debug setting
 * on and off by its name.
 */
@RunWith(RobolectricTestRunner::class)
class DebugReceiverTest {

    private fun broadcast(action: String, name: String, value: Boolean) {
        val app = RuntimeEnvironment.getApplication()
        // Explicit to the package, so the manifest's receiver gets it.
        app.sendBroadcast(Intent(action).setPackage(app.packageName).putExtra("name", name).putExtra("value", value))
        // The receiver runs on the main looper, so it is idled before the check.
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun setDebugBroadcastSwitchesTheNamedSetting() {
        broadcast("setDebug", "http.header", true)
        assertTrue(DebugConfig.isEnabled("http.header"))
        // Only the named setting changed.
        assertFalse(DebugConfig.isEnabled("http.body"))

        broadcast("setDebug", "http.header", false)
        assertFalse(DebugConfig.isEnabled("http.header"))
    }
}
