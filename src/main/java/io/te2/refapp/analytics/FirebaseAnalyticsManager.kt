/*
 * Forwards every non-null purchase success from the commerce module to Firebase as a purchase
 * event with currency and value; the subscription starts at construction.
 */
package io.te2.refapp.analytics

import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import te2.io.commerce.CommerceModule

class FirebaseAnalyticsManager(
        private val firebaseAnalytics: FirebaseAnalytics
) {

    init {
        CommerceModule.purchaseSuccessLiveData.observeForever {
            // Null emissions are skipped without logging.
            it?.let {
                val bundle = Bundle().apply {
                    putString(FirebaseAnalytics.Param.CURRENCY, it.currency)
                    putDouble(FirebaseAnalytics.Param.VALUE, it.purchaseAmount)
                }

                firebaseAnalytics.logEvent(FirebaseAnalytics.Event.PURCHASE, bundle)
            }
        }
    }
}
