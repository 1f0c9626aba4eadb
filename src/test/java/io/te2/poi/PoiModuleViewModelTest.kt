/*
 * Creates a PoiModule with anonymous wait-time gating switched on, then reads PoiModuleViewModel's
 * decisions as the module's isUserSignedIn changes. The view model is created once; flipping
 * isUserSignedIn on the module afterwards changes what its next calls report. Banner and prompt
 * values come back through LiveData and are read directly, with no looper idling in between.
 */
package io.te2.poi

import com.renvodex.te2.core.caching.CacheConfiguration
import com.renvodex.te2.core.network.BaseModuleConfig
import io.te2.defaults.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PoiModuleViewModelTest {

    /**
     * Wait times gated to signed-in users: a signed-out user sees ride status and the sign-in
     * banner (reported as the anonymous prompt); once signed in, the wait times show, no banner.
     */
    @Test
    fun anonymousGatedWaitTimesAskToSignInUntilSignedIn() {
        val application = RuntimeEnvironment.getApplication()
        val base = BaseModuleConfig(application, CacheConfiguration(true, false),
                username = "refapp", password = "refapp", venueId = "TE2_PARK")
        val poiModule = PoiModule.create(PoiModuleConfig(base, false, false, true))
        // Gating is set on the returned module, which the view model consults when asked.
        poiModule.isAnonymousRWTGated = true
        val viewModel = PoiModuleViewModel(application)

        // While signed out under gating, ride status is shown in place of wait times.
        assertTrue(viewModel.shouldShowRideStatus())
        viewModel.updateWaitTimeBannerMessage()
        assertEquals(application.getString(R.string.rwt_banner_sign_in), viewModel.waitTimeBannerMessageLiveData.value)
        // Reporting the banner as shown passes the screen name on to the anonymous prompt
        // LiveData.
        viewModel.notifyRightWaitTimeBannerShown("POI Details")
        assertEquals("POI Details", viewModel.anonymousUserPromptShownLiveData.value)
        // Only the anonymous prompt fires; the out-of-venue prompt stays unset.
        assertNull(viewModel.outOfVenuePromptLiveData.value)

        poiModule.isUserSignedIn = true
        assertFalse(viewModel.shouldShowRideStatus())
        viewModel.updateWaitTimeBannerMessage()
        // Once the user is signed in, the banner message is cleared to null rather than replaced.
        assertNull(viewModel.waitTimeBannerMessageLiveData.value)
    }
}
