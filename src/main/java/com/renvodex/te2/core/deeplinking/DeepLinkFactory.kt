/*
 * Parses a link string once and dispatches on its scheme, then on its host; every public creator
 * funnels through createDeepLinkFromUrlString. The venue creators build an app link and parse it
 * back, which yields only the section's DeepLink object: the venue id is checked for presence but
 * not kept. Scheme and host are compared in lower case, while path segments and query values must
 * match exactly.
 */
package com.renvodex.te2.core.deeplinking

import android.net.Uri

/**
 * Turns the links the content carries (message actions, tag and event call-to-actions, home tiles)
 * into [DeepLink]s. Web addresses (http, https) are [DeepLink.WebLink]s; the app's own links use the
 * scheme [SCHEME], the link kind as host and its values as path segments or query parameters:
 *
 * - `parkapp://venue/<venueId>/events|rides|store|info|dining|trailmap|map`
 * - `parkapp://brand/home`
 * - `parkapp://poi/<poiId>`, `parkapp://event/<eventId>`, `parkapp://commerce/<placeId>`
 * - `parkapp://product/<productId>?experienceId=<id>&experienceTitle=<title>`
 * - `parkapp://preferences`
 * - `parkapp://fasttrack/marketing/<rideId>`, `parkapp://fasttrack/qsmart/<poiId>`
 * - `parkapp://applink?url=<address to open outside the app>`
 *
 * Anything else is [DeepLink.UNSUPPORTED].
 */
object DeepLinkFactory {

    const val SCHEME = "parkapp"

    private const val HOST_VENUE = "venue"
    private const val HOST_BRAND = "brand"
    private const val HOST_POI = "poi"
    private const val HOST_EVENT = "event"
    private const val HOST_PRODUCT = "product"
    private const val HOST_COMMERCE = "commerce"
    private const val HOST_PREFERENCES = "preferences"
    private const val HOST_FAST_TRACK = "fasttrack"
    private const val HOST_APP_LINK = "applink"

    private const val SECTION_EVENTS = "events"
    private const val SECTION_RIDES = "rides"
    private const val SECTION_STORE = "store"
    private const val SECTION_INFO = "info"
    private const val SECTION_DINING = "dining"
    private const val SECTION_TRAIL_MAP = "trailmap"
    private const val SECTION_MAP = "map"

    /**
     * Data classes carry the ids read from the link; objects stand for screens that need none.
     */
    sealed class DeepLink {
        object UNSUPPORTED : DeepLink()
        object BrandLevelHome : DeepLink()
        object EventsAndShow : DeepLink()
        object MapsRideList : DeepLink()
        object MapsGraphicalMap : DeepLink()
        object Store : DeepLink()
        object Info : DeepLink()
        object DiningList : DeepLink()
        object TrailMap : DeepLink()
        object PreferencesLink : DeepLink()
        data class PoiLink(val poiId: String) : DeepLink()
        data class EventLink(val eventId: String) : DeepLink()
        data class ProductLink(val productId: String, val experienceId: String, val experienceTitle: String) : DeepLink()
        data class CommerceLink(val placeId: String) : DeepLink()
        data class WebLink(val url: String) : DeepLink()
        data class AppLink(val url: String) : DeepLink()
        data class FastTrackMarketing(val rideId: String) : DeepLink()
        data class FastTrackQSmart(val poiId: String) : DeepLink()
    }

    fun createDeepLinkFromUrlString(url: String): DeepLink {
        // Surrounding spaces are dropped before parsing. A string with no scheme, such as a bare
        // path, falls through to UNSUPPORTED.
        val uri = Uri.parse(url.trim())
        return when (uri.scheme?.lowercase()) {
            "http", "https" -> if (uri.host.isNullOrEmpty()) DeepLink.UNSUPPORTED else DeepLink.WebLink(url.trim())
            SCHEME -> createAppDeepLink(uri)
            else -> DeepLink.UNSUPPORTED
        }
    }

    fun createEventsAndShowsDeepLink(venueId: String) = createVenueDeepLink(venueId, SECTION_EVENTS)

    fun createRideListDeepLink(venueId: String) = createVenueDeepLink(venueId, SECTION_RIDES)

    fun createStoreDeepLink(venueId: String) = createVenueDeepLink(venueId, SECTION_STORE)

    fun createInfoDeepLink(venueId: String) = createVenueDeepLink(venueId, SECTION_INFO)

    fun createDiningListDeepLink(venueId: String) = createVenueDeepLink(venueId, SECTION_DINING)

    fun createTrailMapDeepLink(venueId: String) = createVenueDeepLink(venueId, SECTION_TRAIL_MAP)

    fun createBrandLevelHomeDeepLink() = createDeepLinkFromUrlString("$SCHEME://$HOST_BRAND/home")

    private fun createVenueDeepLink(venueId: String, section: String) =
        createDeepLinkFromUrlString("$SCHEME://$HOST_VENUE/${Uri.encode(venueId)}/$section")

    private fun createAppDeepLink(uri: Uri): DeepLink {
        val segments = uri.pathSegments
        val first = segments.getOrNull(0)
        return when (uri.host?.lowercase()) {
            HOST_VENUE -> if (first.isNullOrEmpty()) DeepLink.UNSUPPORTED else when (segments.getOrNull(1)) {
                SECTION_EVENTS -> DeepLink.EventsAndShow
                SECTION_RIDES -> DeepLink.MapsRideList
                SECTION_STORE -> DeepLink.Store
                SECTION_INFO -> DeepLink.Info
                SECTION_DINING -> DeepLink.DiningList
                SECTION_TRAIL_MAP -> DeepLink.TrailMap
                SECTION_MAP -> DeepLink.MapsGraphicalMap
                else -> DeepLink.UNSUPPORTED
            }
            // Only the exact path home is accepted.
            HOST_BRAND -> if (first == "home") DeepLink.BrandLevelHome else DeepLink.UNSUPPORTED
            // Any path or query is ignored.
            HOST_PREFERENCES -> DeepLink.PreferencesLink
            HOST_POI -> first?.let { DeepLink.PoiLink(it) } ?: DeepLink.UNSUPPORTED
            HOST_EVENT -> first?.let { DeepLink.EventLink(it) } ?: DeepLink.UNSUPPORTED
            HOST_COMMERCE -> first?.let { DeepLink.CommerceLink(it) } ?: DeepLink.UNSUPPORTED
            HOST_PRODUCT -> first?.let {
                DeepLink.ProductLink(
                    it,
                    uri.getQueryParameter("experienceId") ?: "",
                    uri.getQueryParameter("experienceTitle") ?: ""
                )
            } ?: DeepLink.UNSUPPORTED
            HOST_FAST_TRACK -> {
                val id = segments.getOrNull(1)
                when {
                    id.isNullOrEmpty() -> DeepLink.UNSUPPORTED
                    first == "marketing" -> DeepLink.FastTrackMarketing(id)
                    first == "qsmart" -> DeepLink.FastTrackQSmart(id)
                    else -> DeepLink.UNSUPPORTED
                }
            }
            // The url parameter comes back decoded, so an encoded address inside it is passed on
            // in plain form. An absent or empty one gives UNSUPPORTED.
            HOST_APP_LINK -> uri.getQueryParameter("url")?.takeIf { it.isNotEmpty() }
                ?.let { DeepLink.AppLink(it) } ?: DeepLink.UNSUPPORTED
            else -> DeepLink.UNSUPPORTED
        }
    }
}
