/*
 * Checks MessagesDataProvider, taken from a MessagesModuleConfig, against StubServer. setUp writes
 * three messages and one coupon offer into a temporary directory, starts the server and sets the
 * provider's current venue. Each test blocks on the provider's Tasks with awaitOnMain, which idles
 * the main looper until the Task completes or 10 seconds pass. The checks cover how type ids
 * become kinds, how an offer's barcode reaches its coupon, and how the cache answers once the
 * server has stopped.
 */
package com.renvodex.android.te2.messages

import com.google.android.gms.tasks.Task
import com.renvodex.android.te2.messages.dataprovider.MessagesDataProvider
import com.renvodex.android.te2.messages.dataprovider.MessagesModuleInteractor
import com.renvodex.te2.core.DataCallback
import com.renvodex.te2.core.caching.CacheConfiguration
import com.renvodex.te2.core.model.Message
import com.renvodex.te2.core.model.MessageType
import com.renvodex.te2.core.network.BaseModuleConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import com.renvodex.android.te2.startStubServer
import stubserver.StubServer
import java.io.File
import java.nio.file.Files

/**
 * The venue's messages as MessagesModule gets them: MessagesDataProvider over the server
 * stand-in, with each coupon's offer fetched for its barcode, and the last answer kept for when the
 * server cannot be reached.
 */
@RunWith(RobolectricTestRunner::class)
class MessagesDataTest {
    private lateinit var server: StubServer
    private lateinit var data: File
    private lateinit var provider: MessagesDataProvider

    private val interactor = object : MessagesModuleInteractor {
        override fun fetchPushToken(callback: DataCallback<String>?) {}
        override fun log(priority: Int, tag: String, message: String) {}
    }

    @Before
    fun setUp() {
        data = Files.createTempDirectory("messages").toFile()
        // The offers directory must exist before lunch.json is written into it.
        File(data, "app/venues/TE2_PARK/offers").mkdirs()
        // Type 1 is expected to become POI and type 4 COUPON, while c's type 7 is expected to drop
        // c from the result; b's offer link targets "lunch".
        File(data, "app/venues/TE2_PARK/messages.json").writeText("""[
          {"id":"a","subject":"Welcome","type":1,"publishTimestamp":"2030-01-01T08:00:00.000-0500",
           "expireTimestamp":"2030-12-31T23:00:00.000-0500","links":[{"label":"Map","type":"poiDetail","target":"poi-1"}]},
          {"id":"b","venueId":"TE2_PARK","subject":"Lunch","type":4,"publishTimestamp":"2030-01-01T08:00:00.000-0500",
           "expireTimestamp":"2030-12-31T23:00:00.000-0500","links":[{"label":"Redeem","type":"offer","target":"lunch"}]},
          {"id":"c","subject":"Unknown kind","type":7,"publishTimestamp":"2030-01-01T08:00:00.000-0500",
           "expireTimestamp":"2030-12-31T23:00:00.000-0500"}]""")
        // Named after b's offer target; its barcode and fine print are expected on message b.
        File(data, "app/venues/TE2_PARK/offers/lunch.json").writeText(
                """{"id":"lunch","finePrint":"One per guest","barcode":{"data":"LUNCH10","format":"qr_code","label":"L10"}}""")
        server = startStubServer(data)
        val app = RuntimeEnvironment.getApplication()
        val config = MessagesModuleConfig(interactor, BaseModuleConfig(app, CacheConfiguration(true, false),
                baseUrl = "http://127.0.0.1:8765/app/", username = "refapp", password = "refapp", venueId = "TE2_PARK"))
        // The current venue must be set for getMessagesForCurrentVenue to answer.
        provider = config.messagesDataProvider.apply { setCurrentVenue("TE2_PARK") }
    }

    @After
    fun tearDown() {
        server.stop()
        data.deleteRecursively()
    }

    /**
     * On a timeout, result is read from an incomplete Task and throws, so the test fails rather
     * than hangs.
     */
    private fun <T> Task<T>.awaitOnMain(): T {
        val until = System.currentTimeMillis() + 10_000
        while (!isComplete && System.currentTimeMillis() < until) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(10)
        }
        return result
    }

    @Test
    fun typeIdsBecomeKindsAndCouponsCarryTheirOfferBarcode() {
        val messages: List<Message> = provider.getMessagesForCurrentVenue().awaitOnMain()

        assertEquals(listOf("a", "b"), messages.map { it.id })
        assertEquals(listOf(MessageType.POI, MessageType.COUPON), messages.map { it.messageType })
        // The barcode data comes from the offer file, not from the message.
        assertEquals("LUNCH10", messages[1].barcode?.data())
        assertEquals("lunch", messages[1].deal)
        assertEquals("One per guest", messages[1].finePrint)
    }

    @Test
    fun withoutTheServerTheLastMessagesComeFromTheCache() {
        // The first call reaches the server, and its answer is the one the cache is expected to
        // return after the server stops.
        provider.getMessages().awaitOnMain()
        server.stop()

        assertEquals(listOf("a", "b"), provider.getMessages().awaitOnMain().map { it.id })
    }
}
