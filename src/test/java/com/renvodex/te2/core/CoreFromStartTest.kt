package com.renvodex.te2.core

import com.renvodex.android.te2.venue.VenueModule
import com.renvodex.android.te2.idleMainUntil
import io.te2.defaults.BaseApplication
import io.te2.defaults.services.AppUserIdSharedPrefs
import io.te2.refapp.AppStart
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
class CoreFromStartTest {

    /** CORE-1: the start gets an anonymous identity token from the identity service and keeps it. */
    @Test
    fun theStartKeepsAnAnonymousTokenFromTheIdentityService() {
        AppStart.startApp()

        assertTrue(server.log.contains("""POST /identity/auth/token {"credentialType":"ANONYMOUS"}"""))
        val token = BaseApplication.instance.authManager.fetchCachedAccessToken()
        assertNotNull("the identity service issued the kept token", Accounts(server).token(token))
        assertTrue(!BaseApplication.instance.authManager.isUserSignedIn)
    }

    /** CORE-2: the current venue comes from the app server once, then from memory. */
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

    /** CORE-4: once the tracker runs, the device's location goes to the tracker service as a region event. */
    @Test
    fun theTrackerPostsTheLocationAsARegionEvent() {
        val before = server.log.size
        AppStart.startApp()
        fun posted() = server.log.drop(before).firstOrNull { it.startsWith("POST /app/tracker/location") }
        idleMainUntil { posted() != null }

        val event = JSONObject(posted()!!.substringAfter("location "))
        assertEquals(AppUserIdSharedPrefs.getAppUserId(), event.getString("appUserId"))
        assertTrue(event.toString(), event.getJSONObject("location").has("lon"))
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
