/*
 * Waits two seconds, then asks the defaults module to post its standing offer, logging any
 * exception as a warning.
 */
package io.te2.refapp

import android.util.Log
import io.te2.defaults.DefaultsModule
import kotlinx.coroutines.delay

class DelayedStandingOfferPost {
    suspend fun run() {
        delay(2000)
        try {
            DefaultsModule.instance.postStandingOffer()
        } catch (e: Exception) {
            Log.w("RefApplication", e)
        }
    }
}
