/*
 * Exercises MultiVenueHomeFragmentViewModel and MultiVenueDataInteractor. The card list is loaded
 * from bundled assets on request and lands in cardInfoListLiveData once the main looper runs.
 * Selecting a card posts to the LiveData for its kind, which the test collects with forever
 * observers. The brand info list is fetched through a DataCallback from the stub server, then
 * fetched again with the server stopped, to show the second answer comes from the cache.
 */
package io.te2.defaults.multivenue

import android.os.Looper
import com.renvodex.android.te2.startStubServer
import com.renvodex.te2.core.DataCallback
import com.renvodex.te2.core.model.Module
import io.te2.defaults.multivenue.model.CardInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** The multi-venue home: the brand's cards from the app's assets, what a tap on each opens, and the brand info list. */
@RunWith(RobolectricTestRunner::class)
class MultiVenueHomeTest {
    @get:Rule
    val tmp = TemporaryFolder()

    /**
     * The LiveData updates checked here are read only after the main looper has run what was
     * posted to it.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun theCardsComeFromTheAssetsAndEachKindOpensItsTarget() {
        val viewModel = MultiVenueHomeFragmentViewModel(RuntimeEnvironment.getApplication())
        // The cards are read from cardInfoListLiveData after idling, not from the value this call
        // returns.
        viewModel.getCardViewLiveData()
        idle()
        val cards = viewModel.cardInfoListLiveData.value!!
        assertEquals(listOf("venue", "website", "info"), cards.map { it.type })

        // These lists record every emitted value, including the nulls that clear a selection,
        // which is why filterNotNull is applied below.
        val venues = mutableListOf<CardInfo?>()
        val websites = mutableListOf<String?>()
        val moreInfo = mutableListOf<Boolean?>()
        viewModel.onVenueSelectedLiveData.observeForever { venues.add(it) }
        viewModel.onWebsiteSelectedLiveData.observeForever { websites.add(it) }
        viewModel.onMoreInfoSelectedLiveData.observeForever { moreInfo.add(it) }
        // One tap per card: the venue, website and info cards each feed a different LiveData.
        cards.forEach { viewModel.setCardInfoSelected(it) }
        idle()

        // single() shows that exactly one venue selection was delivered.
        assertEquals("TE2_PARK", venues.filterNotNull().single().venueId)
        assertEquals(listOf("http://127.0.0.1:8765/store/"), websites.filterNotNull())
        assertEquals(listOf(true), moreInfo.filterNotNull())
        // Each selection is cleared after it is delivered.
        assertNull(viewModel.onVenueSelectedLiveData.value)
        assertEquals("TE2 Theme Park", MultiVenueDataInteractor.getVenueName(RuntimeEnvironment.getApplication(), "TE2_PARK"))
        // A venue missing from the multi-venue data has no name (it recursed without end).
        assertEquals("", MultiVenueDataInteractor.getVenueName(RuntimeEnvironment.getApplication(), "NO_SUCH_VENUE"))
    }

    @Test
    fun theBrandInfoListIsFetchedOnceAndThenServedFromTheCache() {
        // The stub server serves files under its root, so this JSON answers the brand info request
        // made under /app/.
        File(tmp.root, "app").mkdirs()
        File(tmp.root, "app/brand_info.json").writeText(
            """[{"label":"About us","type":"separator"},{"label":"Our story","type":"json","url":"http://127.0.0.1:8765/app/brand_info/story"}]""")
        val server = startStubServer(tmp.root)
        val first = load()
        // With the server stopped before the second load, only the cache can supply the list.
        server.stop()
        val second = load()
        assertEquals(listOf("separator", "json"), first.map { it.type })
        // If the second load failed, its result stays empty and the label lists would differ.
        assertTrue(second.map { it.label } == first.map { it.label })
    }

    private fun load(): List<Module> {
        // The latch makes load block until one of the two callbacks runs.
        val latch = CountDownLatch(1)
        var result: List<Module> = emptyList()
        MultiVenueDataInteractor.getBrandInfoList(RuntimeEnvironment.getApplication(), object : DataCallback<List<Module>> {
            override fun onData(data: List<Module>) { result = data; latch.countDown() }
            // On error the result stays the empty list, which the assertions above then reject.
            override fun onError(throwable: Throwable) { latch.countDown() }
        })
        // The result of the wait is not checked, so a timeout also returns the empty list.
        latch.await(10, TimeUnit.SECONDS)
        return result
    }
}
