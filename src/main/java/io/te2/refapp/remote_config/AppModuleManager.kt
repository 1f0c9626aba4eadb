/*
 * Initializes the app's feature modules from a shared BaseModuleConfig, values supplied by the
 * caller and flags read from RemoteConfigRepository. Each create method assembles that module's
 * config object and passes it, usually with BaseApplication.instance, to the module's init.
 * createMapsModule instead builds and returns the MapsModule. Remote flags are read at the moment
 * each method runs. @JvmStatic lets Java callers invoke the create methods as static methods.
 * setupAccessoPayIfEnabled writes static fields on AccessoPaymentModule directly.
 */
package io.te2.refapp.remote_config

import com.renvodex.android.te2.maps.MapsModule
import com.renvodex.android.te2.maps.MapsModuleAnalytics
import com.renvodex.android.te2.maps.dataprovider.MapsModuleConfig
import com.renvodex.android.te2.maps.sdk.AppConfig
import com.renvodex.android.te2.maps.sdk.SDKConfig
import com.renvodex.android.te2.maps.sdk.ServerConfig
import com.renvodex.android.te2.tracker.location.LocationRepository
import com.renvodex.te2.core.CoreModule
import com.renvodex.te2.core.auth.AuthManager
import com.renvodex.te2.core.network.BaseModuleConfig
import io.te2.accessopayment.AccessoPaymentModule
import io.te2.defaults.BaseApplication
import io.te2.defaults.DefaultsModuleConfig
import io.te2.defaults.modules.MapsModuleInteractorImpl
import io.te2.qsmart.QSmartConfig
import io.te2.qsmart.QSmartModule
import io.te2.refapp.FlavorManager
import io.te2.refapp.R
import te2.io.braintree.BrainTreeModule
import te2.io.commerce.CommerceModule
import te2.io.commerce.CommerceModuleConfig
import te2.io.home.HomeConfig
import te2.io.home.HomeModule
import te2.io.userpreferences.UserPreferencesConfig
import te2.io.userpreferences.UserPreferencesModule

object AppModuleManager {

    @JvmStatic
    fun createCoreModule(baseConfig: BaseModuleConfig) {
        // The food-and-beverage flag is applied to CoreModule only after init, using the remote
        // value at the time of this call.
        CoreModule.init(BaseApplication.instance, baseConfig)
        CoreModule.setFoodAndBeverageEnabled(
            RemoteConfigRepository.isFoodAndBeverageEnabled(),
        )
    }

    @JvmStatic
    fun createCommerceModule(
        baseConfig: BaseModuleConfig,
        authManager: AuthManager,
        authToken: String?,
        isStripeEnabled: Boolean,
        isOrderHistoryEnabled: Boolean,
        isGooglePayEnabled: Boolean,
        googlePayMerchantId: String,
        isAccessoPayEnabled: Boolean,
        venuePhoneNumberMap: Map<String, String>,
        venueDeliveryTimeMap: Map<String, String>,
        venueDeliveryDescriptionMap: Map<String, String>,
    ) {
        // Only the VIDANTA target client gets a fixed seller ID; every other client passes -1.
        val stripeSellerId = if (FlavorManager.isTargetClient(FlavorManager.Client.VIDANTA)) {
            40L
        } else {
            -1L
        }

        // Discounts, dining plans, location verification, tax and subtotal display, and reserve
        // dining come from remote config. The caller supplies the Stripe, order history, Google
        // Pay and accessoPay toggles and the per-venue maps.
        val commerceConfig = CommerceModuleConfig(
            baseModuleConfig = baseConfig,
            authManager = authManager,
            authToken = authToken,
            paymentModuleEnabled = isStripeEnabled,
            discountsEnabled = RemoteConfigRepository.isFoodAndBeverageDiscountsEnabled(),
            diningPlansEnabled = RemoteConfigRepository.isFoodAndBeverageDiningPlansEnabled(),
            enforceLocationVerification = RemoteConfigRepository.isFoodAndBeverageLocationVerificationEnabled(),
            showSalesTaxEnabledFromConfig = RemoteConfigRepository.isFoodAndBeverageShowSalesTax(),
            showSubtotalEnabledFromConfig = RemoteConfigRepository.isFoodAndBeverageShowSubtotal(),
            stripeSellerId = stripeSellerId,
            orderHistoryEnabled = isOrderHistoryEnabled,
            googlePayEnabled = isGooglePayEnabled,
            accessoPayEnabled = isAccessoPayEnabled,
            venuePhoneNumbers = venuePhoneNumberMap,
            venueDeliveryTimes = venueDeliveryTimeMap,
            venueDeliveryDescriptions = venueDeliveryDescriptionMap,
            isReserveDiningEnabled = RemoteConfigRepository.isReserveDiningEnabled(),
        )

        CommerceModule.init(BaseApplication.instance, commerceConfig)
        // BrainTree is initialized after CommerceModule and only when remote config enables it, so
        // the brainTreeEnabled argument is always true here. Its authManager is read back from
        // commerceConfig, which holds the same instance that was passed in.
        if (RemoteConfigRepository.isBrainTreeEnabled()) {
            BrainTreeModule.init(
                brainTreeEnabled = RemoteConfigRepository.isBrainTreeEnabled(),
                authManager = commerceConfig.authManager,
                baseUrl = baseConfig.baseUrl,
                googlePayEnabled = isGooglePayEnabled,
                baseApplication = BaseApplication.instance,
                googlePayMerchantId = googlePayMerchantId,
            )
        }
    }

    @JvmStatic
    fun createUserPreferencesModule(
        baseConfig: BaseModuleConfig,
        authManager: AuthManager,
        authToken: String?,
        defaultsConfig: DefaultsModuleConfig,
    ) {
        // The remote flag goes into the config instead of deciding whether to init, so
        // UserPreferencesModule is initialized even when preferences are disabled.
        val userPrefsEnabled = RemoteConfigRepository.isUserPreferencesEnabled()
        val userPrefsModuleConfig = UserPreferencesConfig(
            baseModuleConfig = baseConfig,
            authManager = authManager,
            authToken = authToken,
            preferencesEnabled = userPrefsEnabled,
            multiVenueEnabled = defaultsConfig.isMultiVenue,
        )
        UserPreferencesModule.init(BaseApplication.instance, userPrefsModuleConfig)
    }

    @JvmStatic
    fun createQSmartModule(
        baseConfig: BaseModuleConfig,
        authManager: AuthManager,
        authToken: String?,
        defaultsConfig: DefaultsModuleConfig,
    ) {
        // Fast-track validation is read from remote config here, whereas createMapsModule takes
        // its fast-track flag from the caller.
        val qsmartModuleConfig = QSmartConfig(
            baseModuleConfig = baseConfig,
            authManager = authManager,
            authToken = authToken,
            isMultiVenue = defaultsConfig.isMultiVenue,
            entitlementsBaseUrl = defaultsConfig.entitlementsBaseUrl,
            isFastTrackEnabled = RemoteConfigRepository.isFastTrackTicketValidation(),
        )
        QSmartModule.init(BaseApplication.instance, qsmartModuleConfig)
    }

    @JvmStatic
    fun createHomeModule(
        baseConfig: BaseModuleConfig,
        authManager: AuthManager,
        authToken: String?,
        defaultsConfig: DefaultsModuleConfig,
    ) {
        // Unlike the other modules, Home reads no remote flag; every value comes from the
        // arguments.
        val homeModuleConfig = HomeConfig(
            baseModuleConfig = baseConfig,
            authManager = authManager,
            authToken = authToken,
            tokenBaseUrl = defaultsConfig.tokenBaseUrl,
            showVirtualQueueAddTicketsHomeCTA = defaultsConfig.showVirtualQueueAddTicketsHomeCTA,
        )

        HomeModule.init(BaseApplication.instance, homeModuleConfig)
    }

    /**
     * Builds the Maps SDK configuration (server credentials, content version and POI cache limits
     * from integer resources) and the maps module config. It then creates and returns the module,
     * fed by LocationRepository's location LiveData.
     */
    @JvmStatic
    fun createMapsModule(
        baseConfig: BaseModuleConfig,
        analytics: MapsModuleAnalytics,
        authManager: AuthManager,
        authToken: String?,
        defaultsModuleConfig: DefaultsModuleConfig,
        isFastTrackEnabled: Boolean,
    ): MapsModule {
        // Drop the last character of the base URL
        val baseUrl = baseConfig.baseUrl.substring(0, baseConfig.baseUrl.length - 1)

        // Maps SDK
        val contentVersion = BaseApplication.instance.getString(R.string.content_version)
        val appConfig = AppConfig(baseConfig.appId, contentVersion).apply {
            maxAge = BaseApplication.instance.resources.getInteger(R.integer.poi_cache_max_age_seconds)
            maxStaleSeconds = BaseApplication.instance.resources.getInteger(R.integer.poi_cache_max_stale_seconds)
        }
        // ServerConfig receives the base URL minus its last character, so ".../api/" becomes
        // ".../api". An empty baseUrl makes substring throw, so a non-empty one is required.
        val serverConfig = ServerConfig(baseUrl, baseConfig.username, baseConfig.password)
        val sdkConfig = SDKConfig(serverConfig, appConfig)

        // The tapped-in venue's map ID and version come from the base config's venueId, separately
        // from the per-venue map built next.
        val venueMapId = BaseApplication.instance.getVenueMapId(baseConfig.venueId)
        val venueMapVersion = BaseApplication.instance.getVenueMapVersion(baseConfig.venueId)

        val venueMaps = initVenuesMapIdAndMapVersion(defaultsModuleConfig.venueIdList)

        // App genie is fixed off, and fast pass follows the anonymous gated ride-wait-times remote
        // flag. Both the tapped-in venue values and the full per-venue map are passed.
        val mapsModuleConfig = MapsModuleConfig(
            baseModuleConfig = baseConfig,
            moduleAnalytics = analytics,
            mapsModuleInteractor = MapsModuleInteractorImpl(),
            appGenieEnabled = false,
            fastPassEnabled = RemoteConfigRepository.isAnonymousGatedRideWaitTimesEnabled(),
            tappedInVenueId = venueMapId,
            tappedInVenueMapVersion = venueMapVersion,
            venueMapIdAndMapVersionMap = venueMaps,
            authManager = authManager,
            authToken = authToken,
            isVQFastTrackEnabled = isFastTrackEnabled,
        )

        // The trailing empty lambda supplies a callback that does nothing.
        return MapsModule.createMapsModule(
            mapsModuleConfig,
            sdkConfig,
            BaseApplication.instance,
            LocationRepository.getInstance().locationLiveData,
        ) { }
    }

    /**
     * Maps each venue ID to its (map ID, map version) pair. A duplicated ID keeps a single entry,
     * and an empty list yields an empty map.
     */
    private fun initVenuesMapIdAndMapVersion(venueIdList: List<String>): Map<String, Pair<String, Int>> {
        return mutableMapOf<String, Pair<String, Int>>().apply {
            venueIdList.forEach { venueId ->
                val venueMapId = BaseApplication.instance.getVenueMapId(venueId)
                val venueMapVersion = BaseApplication.instance.getVenueMapVersion(venueId)
                this[venueId] = Pair(venueMapId, venueMapVersion)
            }
        }
    }

    fun setupAccessoPayIfEnabled() {
        if (RemoteConfigRepository.isAccessoPayEnabled()) {
            AccessoPaymentModule.accessoPayInitUrl = RemoteConfigRepository.getAccessoPayInitUrl()
            AccessoPaymentModule.merchantId = RemoteConfigRepository.getAccessoPayMerchantId()
        }
    }
}
