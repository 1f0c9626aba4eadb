/*
 * Stand-in for the BrainTree payment module's repository (te2.io.braintree). Payment is not rebuilt:
 * this keeps the venue, locale, selected place and cart currency that the commerce module hands it,
 * and holds no card: no drop-in UI opens, a drop-in result carries no payment, and the nonce stays
 * null unless a test's own call sets it, so nothing is ever paid through it.
 */
package te2.io.braintree

import android.app.Activity
import android.content.Intent
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

object BrainTreeRepository {
    var CART_CURRENCY: String? = null
    var poiIdMenuSelected: String = ""

    var venueId: String = ""
        private set
    var locale: String = ""
        private set

    private val nonceTokenMutableLiveData = MutableLiveData<String?>()
    val nonceTokenLiveData: LiveData<String?> get() = nonceTokenMutableLiveData

    /** A payment as the drop-in UI would hand it back. */
    class CardPaymentInfo(val paymentNonceString: String?, val displayString: String?)

    fun initFields(venueId: String, locale: String) {
        this.venueId = venueId
        this.locale = locale
    }

    /** Only a test sets a nonce: there is no card service behind this stand-in. */
    fun setNonceToken(nonce: String?) {
        nonceTokenMutableLiveData.postValue(nonce)
    }

    @Suppress("UNUSED_PARAMETER")
    fun startBrainTreeForResult(activity: Activity, price: Any? = null, token: Any? = null) {
    }

    /** A drop-in result: with no drop-in UI, none carries a payment; the nonce is cleared. */
    @Suppress("UNUSED_PARAMETER")
    fun onActivityResult(resultCode: Int, data: Intent?): CardPaymentInfo? {
        nonceTokenMutableLiveData.postValue(null)
        return null
    }

    fun clear() {
        CART_CURRENCY = null
        poiIdMenuSelected = ""
    }
}
