/*
 * Fetches one offer of a venue in two ways: asynchronously through a DataCallback, or blocking
 * with extra headers, where a failure is thrown.
 */
package com.renvodex.android.te2.messages.commerce.webservice

import com.renvodex.android.te2.messages.commerce.model.OfferResponse

interface CommerceWebService {
    fun fetchOfferByIdForVenue(venueId: String?, offerId: String?, dataCallback: DataCallback<OfferResponse>)

    @Throws(Throwable::class)
    fun fetchOfferByIdForVenue(venueId: String?, offerId: String?, headerData: MutableMap<String, String>): OfferResponse?
}
