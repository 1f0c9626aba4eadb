/*
 * Stand-in for the accesso Pay module's repository (io.te2.accessopayment.AccessoPaymentRepository).
 * Payment is not rebuilt: it keeps the guest's last name and email the checkout hands it (in the
 * app's SharedPreferences, as the module caches them) and has no payment service to open a payment
 * page on, so fetchPaymentUrl answers null (the checkout then reports that the order could not be
 * processed) and nothing is ever paid through it.
 */
package io.te2.accessopayment

import android.content.Context

object AccessoPaymentRepository {
    private const val PREFERENCES = "accesso_payment"

    fun saveToDisk(context: Context, lastName: String, email: String) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
            .putString("lastName", lastName).putString("email", email).apply()
    }

    @Suppress("UNUSED_PARAMETER")
    suspend fun fetchPaymentUrl(
        sumPrice: Double,
        roomNumber: String,
        lastName: String,
        isUserLoggedIn: Boolean,
        uuid: String,
        webStyles: APWebStyles
    ): String? = null
}
