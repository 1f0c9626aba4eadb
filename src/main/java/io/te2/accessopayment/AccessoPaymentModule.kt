package io.te2.accessopayment

import java.util.Locale

object AccessoPaymentModule {
    const val accessoPayDomainName = "solleto.com"

    /**
     * this should be set once before using the sdk.
     */
    lateinit var accessoPayScheme :String

    /**
     * this should be set once before using the sdk.
     */
    lateinit var merchantId: String

    /**
     * this should be set once before using the sdk.
     */
    lateinit var accessoPayInitUrl: String

    var venueId: String = ""



    /**
     * This is read from the default locale on every access, so it follows locale changes.
     */
    val languageTag: String get() = Locale.getDefault().toLanguageTag()

    var accessoPaymentDataProvider: AccessoPaymentDataProvider? = null

    val paymentStatusBaseUrl get () = "$accessoPayScheme://$accessoPayDomainName/$venueId"

    /**
     * This throws IllegalStateException when no provider has been assigned.
     */
    suspend fun getIdentityJwtToken(): String {
        return accessoPaymentDataProvider?.getIdentityJwtToken()
            ?: throw IllegalStateException("set accessoPaymentDataProvider before using accessoPay")
    }

    fun reset () {
    }

    interface AccessoPaymentDataProvider {
        suspend fun getIdentityJwtToken(): String
    }
}
