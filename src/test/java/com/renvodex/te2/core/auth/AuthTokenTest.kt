/*
 * Drives AuthManager against a stub identity server that is started fresh for each test from a
 * temporary folder, and reads that server's request log to count and inspect the token calls. The
 * manager is built with a notifier that only sets signedOut, so each test can check whether a
 * sign-out was reported. One test walks through the anonymous request, the cache hit and the
 * refresh. The other seeds the token cache with a refresh token the server never issued, and
 * expects no token, a single request and a sign-out.
 */
package com.renvodex.te2.core.auth

import com.renvodex.te2.core.auth.cache.AuthTokenCache
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubserver.StubServer
import stubserver.accounts
import stubserver.coreRoutes

/**
 * The identity token as the app gets it (AuthManager, built like BaseApplication builds it): requested
 * anonymously, served from the cache, refreshed with the refresh token; an unknown refresh token signs out.
 */
@RunWith(RobolectricTestRunner::class)
class AuthTokenTest {
    @get:Rule
    val folder = TemporaryFolder()
    private lateinit var server: StubServer
    /**
     * Set only by the notifier below, and false again for each test because JUnit builds a new
     * instance per test method.
     */
    private var signedOut = false
    private lateinit var authManager: AuthManager

    @Before
    fun setUp() {
        // Started before the manager is built, so no request can come before the server is up;
        // coreRoutes supplies the identity endpoints that tokenRequests filters for.
        server = StubServer(folder.root).apply { coreRoutes() }.start()
        authManager = AuthManager(RuntimeEnvironment.getApplication(), "http://127.0.0.1:8765/identity/",
                AuthTokenServiceInterceptorConfig("refapp", "refapp", hashMapOf("appID" to "te2-refapp")),
                null, object : SignOutNotifier {
                    override fun onAuthSignOut() { signedOut = true }
                })
    }

    @After
    fun tearDown() {
        server.stop()
    }

    @Test
    fun tokenIsRequestedCachedAndRefreshed() = runBlocking {
        // With no rejected token and an empty cache, the manager asks for an anonymous token,
        // which the server's accounts then recognise as an access token.
        val first = authManager.fetchAccessToken(null)
        assertEquals("access", server.accounts.token(first)!!.getString("kind"))
        // The same token comes back and there is still only one request, so the second call was
        // served from the cache.
        assertEquals(first, authManager.fetchAccessToken(null))
        assertEquals(1, tokenRequests().size)
        assertTrue(tokenRequests()[0].contains("\"credentialType\":\"ANONYMOUS\""))

        // A rejected token is passed back: the stored refresh token buys a new one.
        val refreshed = authManager.fetchAccessToken(first)
        assertNotEquals(first, refreshed)
        assertEquals("access", server.accounts.token(refreshed)!!.getString("kind"))
        assertEquals(refreshed, authManager.fetchCachedAccessToken())
        assertTrue(tokenRequests()[1].contains("\"credentialType\":\"REFRESH_TOKEN\""))
        assertFalse(signedOut)
    }

    @Test
    fun unknownRefreshTokenSignsOutAndGivesNoToken() = runBlocking {
        // Writes straight into the cache the manager reads, so the next fetch takes the refresh
        // path with a token the server does not know.
        AuthTokenCache(RuntimeEnvironment.getApplication()).storeRefreshToken("rt-unknown")

        // Passing an old token forces a refresh instead of a cache read; the single logged request
        // shows that no anonymous request follows the failed refresh.
        assertNull(authManager.fetchAccessToken("at-old"))
        assertTrue(signedOut)
        assertEquals(1, tokenRequests().size)
    }

    /**
     * Keeps only the token POSTs, in the order the server received them, so the indexes above are
     * the first and second calls.
     */
    private fun tokenRequests() = server.log.filter { it.startsWith("POST /identity/auth/token") }
}
