package com.renvodex.te2.core.deeplinking

import com.renvodex.te2.core.deeplinking.DeepLinkFactory.DeepLink
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The links home tiles, message actions and tag call-to-actions carry, and what each opens. */
@RunWith(RobolectricTestRunner::class)
class DeepLinkFactoryTest {

    @Test
    fun homeTileLinksOpenTheirSections() {
        // The expected values take no arguments, so these checks fix only which link each builder
        // returns, not how the venue ID is used.
        assertEquals(DeepLink.EventsAndShow, DeepLinkFactory.createEventsAndShowsDeepLink("TE2_PARK"))
        assertEquals(DeepLink.MapsRideList, DeepLinkFactory.createRideListDeepLink("TE2_PARK"))
        assertEquals(DeepLink.Store, DeepLinkFactory.createStoreDeepLink("TE2_PARK"))
        assertEquals(DeepLink.Info, DeepLinkFactory.createInfoDeepLink("TE2_PARK"))
        assertEquals(DeepLink.DiningList, DeepLinkFactory.createDiningListDeepLink("TE2_PARK"))
        assertEquals(DeepLink.TrailMap, DeepLinkFactory.createTrailMapDeepLink("ALT_SB"))
        assertEquals(DeepLink.BrandLevelHome, DeepLinkFactory.createBrandLevelHomeDeepLink())
    }

    @Test
    fun contentLinksCarryTheirValues() {
        assertEquals(DeepLink.WebLink("https://example.com/a?b=1"), DeepLinkFactory.createDeepLinkFromUrlString("https://example.com/a?b=1"))
        assertEquals(DeepLink.PoiLink("ride-1"), DeepLinkFactory.createDeepLinkFromUrlString("parkapp://poi/ride-1"))
        // The query parameters fill the product link after its path ID, in the order experienceId,
        // then experienceTitle.
        assertEquals(DeepLink.ProductLink("P-1", "exp-9", "Summer"),
            DeepLinkFactory.createDeepLinkFromUrlString("parkapp://product/P-1?experienceId=exp-9&experienceTitle=Summer"))
        assertEquals(DeepLink.FastTrackMarketing("ride-2"), DeepLinkFactory.createDeepLinkFromUrlString("parkapp://fasttrack/marketing/ride-2"))
        // The url parameter is percent-decoded, so %3A%2F%2F becomes :// and the link carries the
        // plain shop address.
        assertEquals(DeepLink.AppLink("https://shop.example/x"),
            DeepLinkFactory.createDeepLinkFromUrlString("parkapp://applink?url=https%3A%2F%2Fshop.example%2Fx"))
        assertEquals(DeepLink.PreferencesLink, DeepLinkFactory.createDeepLinkFromUrlString("parkapp://preferences"))
    }

    @Test
    fun anythingElseIsUnsupported() {
        // Covers an empty string, a non-web scheme, an unknown venue path, a poi link and an
        // applink with no value, and a scheme other than parkapp; each input doubles as the
        // assertion message, so a failure names the string that was mapped wrongly.
        listOf("", "mailto:a@b.c", "parkapp://venue/TE2_PARK/nowhere", "parkapp://poi", "parkapp://applink", "otherapp://poi/1")
            .forEach { assertEquals(it, DeepLink.UNSUPPORTED, DeepLinkFactory.createDeepLinkFromUrlString(it)) }
    }
}
