/*
 * Stand-in for the BrainTree payment module's repository (te2.io.braintree). Payment is not rebuilt:
 * this keeps the venue, locale, selected place and cart currency that the commerce module hands it,
 * and holds no card or nonce; nothing is ever paid through it.
 */
package te2.io.braintree

object BrainTreeRepository {
    var CART_CURRENCY: String? = null
    var poiIdMenuSelected: String = ""

    var venueId: String = ""
        private set
    var locale: String = ""
        private set

    fun initFields(venueId: String, locale: String) {
        this.venueId = venueId
        this.locale = locale
    }

    fun clear() {
        CART_CURRENCY = null
        poiIdMenuSelected = ""
    }
}
