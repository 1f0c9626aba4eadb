package com.renvodex.te2.core

import android.Manifest
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect
import android.graphics.YuvImage
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.view.View
import android.widget.EditText
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.renvodex.android.te2.suspending
import com.renvodex.android.te2.user.UserModule
import com.renvodex.android.te2.user.model.UserProfile
import com.renvodex.te2.core.model.RegionEventAdapter
import io.te2.barcodescanner.fragment.BarcodeScannerFragment
import io.te2.refapp.NavigationActivity
import io.te2.refapp.R
import io.te2.tickets.addTickets.AddManualTicketFragmentLegacy
import io.te2.tickets.addTickets.ScanTicketsFragment
import java.io.OutputStream
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowCameraCharacteristics
import com.renvodex.android.te2.venue.VenueModule
import com.renvodex.android.te2.idleMainUntil
import io.te2.defaults.BaseApplication
import io.te2.defaults.services.AppUserIdSharedPrefs
import io.te2.refapp.AppStart
import io.te2.refapp.ProcessEndsAfterEachTest
import io.te2.refapp.RefApplication
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.json.JSONObject
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubserver.Accounts
import stubserver.StubServer

/** The core services as the app's start uses them, against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = RefApplication::class)
class CoreFromStartTest : ProcessEndsAfterEachTest() {

    /** The start gets an anonymous identity token from the identity service and keeps it. */
    @Test
    fun theStartKeepsAnAnonymousTokenFromTheIdentityService() {
        AppStart.startApp()

        assertTrue(server.log.contains("""POST /identity/auth/token {"credentialType":"ANONYMOUS"}"""))
        val token = BaseApplication.instance.authManager.fetchCachedAccessToken()
        assertNotNull("the identity service issued the kept token", Accounts(server).token(token))
        assertTrue(!BaseApplication.instance.authManager.isUserSignedIn)
    }

    /** The current venue comes from the app server once, then from memory. */
    @Test
    fun theCurrentVenueComesFromTheServerThenFromMemory() {
        AppStart.startApp()
        val fetches = server.log.count { it == "GET /app/venues/TE2_PARK" }

        val venue = runBlocking { VenueModule.instance.getCurrentVenue() }

        assertEquals("TE2 Park", venue.name)
        assertEquals("America/New_York", venue.timeZone)
        assertTrue(fetches > 0)
        assertEquals(fetches, server.log.count { it == "GET /app/venues/TE2_PARK" })
    }

    /** Once the tracker runs, the device's location goes to the tracker service as a region event. */
    @Test
    fun theTrackerPostsTheLocationAsARegionEvent() {
        val before = server.log.size
        AppStart.startApp()
        fun posted() = server.log.drop(before).firstOrNull { it.startsWith("POST /app/tracker/location") }
        idleMainUntil { posted() != null }

        val event = JSONObject(posted()!!.substringAfter("location "))
        assertEquals(AppUserIdSharedPrefs.getAppUserId(), event.getString("appUserId"))
        assertTrue(event.toString(), event.getJSONObject("location").has("lon"))
        // read back by the tracker's adapter, the event keeps its id
        assertEquals(event.getString("id"), RegionEventAdapter().fromJson(event.toString())!!.id)
    }

    /**
     * Tapping "add ticket" with the camera allowed: the scanner dialog opens the device's back camera on its preview
     * surface, a preview frame holding a QR code comes in, and the code goes back to the add-ticket form.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(shadows = [Nv21Jpeg::class])
    fun theScannerDialogHandsTheCameraFramesCodeToTheForm() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        shadowOf(app.getSystemService(CameraManager::class.java)).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics().also {
            shadowOf(it).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK)
            shadowOf(it).set(CameraCharacteristics.SENSOR_ORIENTATION, 90)
        })
        val activity = AppStart.startApp() as NavigationActivity
        suspending {
            UserModule.getInstance().userModuleController.createAccountAsync(
                    UserProfile(firstName = "Sam", lastName = "Scan", email = "sam@example.com"), "Secret#123")
        }
        activity.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.action_nav_user
        idleMainUntil { activity.findViewById<View>(R.id.add_ticket_link)?.isShown == true }
        activity.findViewById<View>(R.id.add_ticket_link).performClick()
        fun scanner() = activity.supportFragmentManager.fragments.filterIsInstance<ScanTicketsFragment>().firstOrNull()
                ?.childFragmentManager?.fragments?.firstOrNull() as? BarcodeScannerFragment
        idleMainUntil { scanner()?.isResumed == true }
        val holder = shadowOf(scanner()!!.cameraPreviewWindow).fakeSurfaceHolder
        holder.callbacks.toList().forEach { it.surfaceCreated(holder) }
        val camera = scanner()!!.camera!!
        camera.parameters = camera.parameters.apply { setPreviewSize(640, 480) }
        shadowOf(camera).invokePreviewCallback(qrFrame("4000100099", 640, 480))
        fun form() = activity.supportFragmentManager.fragments.filterIsInstance<AddManualTicketFragmentLegacy>().firstOrNull()?.view
        idleMainUntil { form() != null }

        assertEquals("4000100099", form()!!.findViewById<EditText>(R.id.order_ID).text.toString())
    }

    /** An NV21 camera frame of [width] x [height]: the QR code of [text] in its middle, on white. */
    private fun qrFrame(text: String, width: Int, height: Int): ByteArray {
        val code = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200)
        val left = (width - code.width) / 2
        val top = (height - code.height) / 2
        return ByteArray(width * height * 3 / 2) { i ->
            val x = i % width - left
            val y = i / width - top
            if (i >= width * height) 128.toByte() else if (x in 0 until code.width && y in 0 until code.height && code[x, y]) 0 else -1
        }
    }

    companion object {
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

/**
 * The host's part that Robolectric leaves out: YuvImage.compressToJpeg (native code on a device), which the
 * scanner uses on each camera frame. The NV21 frame's pixels are turned into RGB and compressed by the
 * platform's own Bitmap JPEG encoder (native graphics).
 */
@Implements(YuvImage::class)
class Nv21Jpeg {
    @field:RealObject
    private lateinit var image: YuvImage

    @Implementation
    fun compressToJpeg(rectangle: Rect, quality: Int, stream: OutputStream): Boolean {
        val (width, height, data) = Triple(image.width, image.height, image.yuvData)
        val pixels = IntArray(width * height) { i ->
            val y = data[i].toInt() and 0xff
            val c = width * height + i / width / 2 * width + i % width / 2 * 2
            val v = (data[c].toInt() and 0xff) - 128
            val u = (data[c + 1].toInt() and 0xff) - 128
            Color.rgb((y + 1.402 * v).toInt().coerceIn(0, 255), (y - 0.344 * u - 0.714 * v).toInt().coerceIn(0, 255),
                    (y + 1.772 * u).toInt().coerceIn(0, 255))
        }
        return Bitmap.createBitmap(Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888),
                rectangle.left, rectangle.top, rectangle.width(), rectangle.height()).compress(Bitmap.CompressFormat.JPEG, quality, stream)
    }
}
