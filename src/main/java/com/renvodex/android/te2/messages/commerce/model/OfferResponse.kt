package com.renvodex.android.te2.messages.commerce.model

/**
 * An offer of the commerce API: its id, fine print and the barcode to redeem it with.
 */
class OfferResponse(
        val id: String?,
        val finePrint: String?,
        val barcode: Barcode?
)
