/*
 * Holds global, mutable settings for the tickets module, set by the app and read by tickets code.
 * In-venue status is stored per venue id, and isUserInVenue looks it up for the current venueId.
 */
package io.te2.tickets

import com.renvodex.te2.core.auth.AuthManager

object TicketsConfig {
    var authManager: AuthManager? = null
    var showExpiredTickets = false

    var isTakePhotoChoosePhotoEnabled: Boolean = false
    var isThemePark: Boolean = false

    var isMultiVenue: Boolean = false
    var useLegacyAddTicket: Boolean = true

    var customerUuId = ""
    var venueId = ""
    var venueIdList = emptyList<String>()


    var isFastTrackTicketBarcodeScanner: Boolean = false

    //api configs
    var photoPassBaseUrl = ""
    var passportIsland = ""
    var passportMerchantID = ""
    var passportApiDomain = ""
    var cognitoClientID = ""
    var cognitoClientSecret = ""


    private val inVenueMap: MutableMap<String, Boolean> = mutableMapOf()


    fun isUserInVenue(): Boolean {
        return isInVenue(venueId)
    }

    fun setInVenue(inVenue: Boolean, venueId: String) {
        // A later call for the same venue id overwrites the earlier value.
        inVenueMap[venueId] = inVenue
    }

    private fun isInVenue(venueId: String): Boolean {
        // An unknown venue id counts as not in venue, because a missing entry gives null, which is
        // not equal to true.
        return (inVenueMap[venueId] == true)
    }
}
