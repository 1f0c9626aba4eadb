/*
 * Carries the commerce module's settings: the shared base config and sign-in objects, the food and
 * beverage switches, and per-venue phone, delivery time and delivery description maps. The
 * switches arrive as plain constructor parameters and are kept only under the is-prefixed names in
 * the body.
 */
package te2.io.commerce

import com.renvodex.te2.core.auth.AuthManager
import com.renvodex.te2.core.network.BaseModuleConfig

/**
 * What the app hands CommerceModule.init: the venue's base config, sign-in, and the food and
 * beverage feature flags. A hardCodedFoodReadyTimeInMinutes of -1 means no fixed ready time.
 */
class CommerceModuleConfig(
    val baseModuleConfig: BaseModuleConfig,
    val authManager: AuthManager,
    val authToken: String?,
    paymentModuleEnabled: Boolean,
    discountsEnabled: Boolean,
    diningPlansEnabled: Boolean,
    enforceLocationVerification: Boolean,
    showSalesTaxEnabledFromConfig: Boolean,
    showSubtotalEnabledFromConfig: Boolean,
    val stripeSellerId: Long,
    orderHistoryEnabled: Boolean,
    googlePayEnabled: Boolean,
    accessoPayEnabled: Boolean,
    venuePhoneNumbers: Map<String, String>,
    venueDeliveryTimes: Map<String, String>,
    venueDeliveryDescriptions: Map<String, String>,
    isReserveDiningEnabled: Boolean,
    val hardCodedFoodReadyTimeInMinutes: Long = -1L
) {
    /**
     * isBrainTreeEnabled is read from paymentModuleEnabled, so that switch has a different name
     * than the one passed in.
     */
    val isBrainTreeEnabled = paymentModuleEnabled
    val isFoodAndBeverageDiscountsEnabled = discountsEnabled
    val isFoodAndBeverageDiningPlansEnabled = diningPlansEnabled
    val isFoodAndBeverageLocationVerificationEnabled = enforceLocationVerification
    val isFoodAndBeverageShowSalesTax = showSalesTaxEnabledFromConfig
    val isFoodAndBeverageShowSubtotal = showSubtotalEnabledFromConfig
    val isOrderHistoryEnabled = orderHistoryEnabled
    val isGooglePayEnabled = googlePayEnabled
    val isAccessoPayEnabled = accessoPayEnabled
    /**
     * The maps are held as given, not copied.
     */
    val venuePhoneNumberMap = venuePhoneNumbers
    val venueDeliveryTimeMap = venueDeliveryTimes
    val venueDeliveryDescriptionMap = venueDeliveryDescriptions
    /**
     * On the right, the name refers to the constructor parameter, which shadows the property
     * inside initializers, so this copies the argument.
     */
    val isReserveDiningEnabled = isReserveDiningEnabled
}
