/*
 * Builds a PoiModule for the venue TE2_PARK, then sets PoiModuleRepository's in-venue flag, first
 * for another venue and then for that one. The flag is applied through the main looper, so each
 * set is followed by an idle before isInVenue is read.
 */
package io.te2.poi

import com.renvodex.te2.core.caching.CacheConfiguration
import com.renvodex.te2.core.network.BaseModuleConfig
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

/**
 * isInVenue() with no argument answers for the configured venue, and isInVenue(id) for the venue
 * given.
 */
@RunWith(RobolectricTestRunner::class)
class PoiModuleRepositoryTest {

    /** Being in a venue counts for the screens only when it is the current venue. */
    @Test
    fun inVenueFollowsTheCurrentVenueOnly() {
        val base = BaseModuleConfig(RuntimeEnvironment.getApplication(), CacheConfiguration(true, false),
                username = "refapp", password = "refapp", venueId = "TE2_PARK")
        PoiModule.create(PoiModuleConfig(base, false, false, true))

        PoiModuleRepository.setInVenue(true, "OTHER_PARK")
        // Without this idle, the read below could still see the old value.
        ShadowLooper.idleMainLooper()
        assertFalse(PoiModuleRepository.isInVenue())
        assertTrue(PoiModuleRepository.isInVenue("OTHER_PARK"))

        PoiModuleRepository.setInVenue(true, "TE2_PARK")
        ShadowLooper.idleMainLooper()
        assertTrue(PoiModuleRepository.isInVenue())
    }
}
