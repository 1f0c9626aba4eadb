package io.te2.refapp.remote_config

import android.content.Context
import android.util.Log
import com.google.android.gms.tasks.Task
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import io.te2.defaults.DefaultsModuleConfig
import java.util.Locale
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.asExecutor
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.json.JSONObject

/**
 * A Repository for retrieving feature flags from Firebase Remote Config
 *
 * Feature flags have:
 * 1. Local defaults built from the [DefaultsModuleConfig].
 * 2. Remote values stored in Firebase Remote Config, which override the local defaults.
 *
 * Default values for Food & Beverage base url's are stored in this class and are used when Remote Config
 * doesn't provide a value.
 *
 * App environment is determined by the Build Type of the application and is defaulted to PROD.
 */
object RemoteConfigRepository {
    const val TAG = "RemoteConfigRepository"
    private const val PARAMETER_URL_ENVIRONMENT = "{{env}}"

    lateinit var venueId: String
    lateinit var venueIdList: List<String>
    private var multiVenueVRTPParkPrefix: String? = null
    private var isMultiVenueApp: Boolean = false

    // fasttrack feature
    private const val KEY_SUPPORTS_FAST_TRACK = "SupportsFastTrack"
    private const val KEY_VENUES_SHOW_DEFAULT_HOME_MESSAGE = "ShowDefaultHomeMessage"
    private const val KEY_SHOW_FAST_TRACK_TICKET_VALIDATION = "ShowFastTrackTicketValidation"
    private const val KEY_SHOW_FAST_TRACK_TICKET_BARCODE_SCANNER = "ShowFastTrackTicketBarcodeScanner"
    // FoodAndBeverage
    private const val KEY_SHOW_FOOD_AND_BEV = "ShowFoodAndBev"
    private const val KEY_SHOW_RESERVE_DINING = "ShowReserveDining"
    private const val KEY_SHOW_FOOD_AND_BEV_DISCOUNTS = "ShowFoodAndBevDiscounts"
    private const val KEY_SHOW_FOOD_AND_BEV_DINING_PLANS = "ShowFoodAndBevDiningPlans"
    private const val KEY_SHOW_FOOD_AND_BEV_LOCATION_VERIFICATION = "FoodAndBeverageLocationVerification"

    private const val KEY_SHOW_DEFAULT_HOME_MESSAGE = "ShowDefaultHomeMessage"

    private const val KEY_FOOD_AND_BEV_USER_SIGNIN_REQUIRED = "FoodAndBevUserSignInRequired"

    private const val KEY_FOOD_AND_BEV_STORE_BASE_URL = "FoodAndBevStoreBaseURL"

    private const val KEY_SHOW_FOOD_AND_BEV_SALES_TAX = "ShowFoodAndBevSalesTax"
    private const val KEY_SHOW_FOOD_AND_BEV_SUBTOTAL = "ShowFoodAndBevSubtotal"

    private const val KEY_REQUIRE_PHONE_NUMBER_FOR_USER = "RequirePhoneNumberForUser"
    private const val KEY_REQUIRE_DOB_FOR_USER = "RequireDOB"

    private const val KEY_DINING_RESERVATION_BASE_URL = "DiningReservationBaseURL"

    private const val KEY_USER_PREFERENCES = "ShowUserPreferences"
    private const val KEY_SHOW_TICKETS = "ShowTickets"

    private const val KEY_ANONYMOUS_GATED_RIDE_WAIT_TIMES = "AnonymousGatedWaitTimes"
    private const val KEY_LOCATION_GATED_RIDE_WAIT_TIMES = "LocationGatedWaitTimes"

    private const val KEY_TAKEOVER = "Takeover"
    private const val KEY_BRAINTREE = "BrainTree"
    private const val KEY_ACCESSOPAY = "AccessoPay"
    private const val KEY_ORDER_HISTORY = "OrderHistory"

    private const val KEY_GOOGLE_PAY_ENABLED = "GooglePay"

    private const val KEY_ACCESSOPAY_INIT_URL = "AccessoPayUrl"
    private const val KEY_ACCESSOPAY_MERCHANT_ID = "AccessoPayMerchantId"
    private const val KEY_GOOGLEPAY_MERCHANT_ID = "GooglePayMerchantId"

    private lateinit var foodAndBevStoreBaseURLDefaults: String
    private lateinit var diningReservationBaseURLDefaults: String
    private lateinit var accessoPayInitUrlDefault: String
    private lateinit var accessoPayMerchantIdDefault: String
    private lateinit var googlePayMerchantIdDefault: String

    private var setDefaultsTask: Task<Void>? = null
    var firebaseRemoteConfigDeferred: CompletableDeferred<Unit> = CompletableDeferred()

    /**
     * Venue-scoped getters read the collapsed venueId set by init. They block until the first
     * fetch finishes and must not be called before init.
     */
    fun isGooglePayEnabled(): Boolean = getRemoteBoolean(venueId, KEY_GOOGLE_PAY_ENABLED)
    fun isFoodAndBeverageEnabled(): Boolean = getRemoteBoolean(venueId, KEY_SHOW_FOOD_AND_BEV)
    fun isReserveDiningEnabled(): Boolean = getRemoteBoolean(venueId, KEY_SHOW_RESERVE_DINING)
    fun isFoodAndBevUserSignInRequired(): Boolean =
        getRemoteBoolean(venueId, KEY_FOOD_AND_BEV_USER_SIGNIN_REQUIRED)

    fun isFastTrackTicketValidation(): Boolean =
        getRemoteBoolean(venueId, KEY_SHOW_FAST_TRACK_TICKET_VALIDATION)

    fun isFastTrackTicketBarcodeScanner(): Boolean =
        getRemoteBoolean(venueId, KEY_SHOW_FAST_TRACK_TICKET_BARCODE_SCANNER)

    fun isFoodAndBeverageDiscountsEnabled(): Boolean =
        getRemoteBoolean(venueId, KEY_SHOW_FOOD_AND_BEV_DISCOUNTS)

    fun isFoodAndBeverageDiningPlansEnabled(): Boolean =
        getRemoteBoolean(venueId, KEY_SHOW_FOOD_AND_BEV_DINING_PLANS)

    fun isFoodAndBeverageLocationVerificationEnabled(): Boolean =
        getRemoteBoolean(venueId, KEY_SHOW_FOOD_AND_BEV_LOCATION_VERIFICATION)

    fun isUserPreferencesEnabled(): Boolean = getRemoteBoolean(venueId, KEY_USER_PREFERENCES)
    fun isTicketingEnabled(): Boolean = getRemoteBoolean(venueId, KEY_SHOW_TICKETS)
    fun isAnonymousGatedRideWaitTimesEnabled(): Boolean =
        getRemoteBoolean(venueId, KEY_ANONYMOUS_GATED_RIDE_WAIT_TIMES)

    fun isLocationGatedRideWaitTimesEnabled(): Boolean =
        getRemoteBoolean(venueId, KEY_LOCATION_GATED_RIDE_WAIT_TIMES)

    fun isTakeoverEnabled(): Boolean = getRemoteBoolean(venueId, KEY_TAKEOVER)
    fun isBrainTreeEnabled(): Boolean = getRemoteBoolean(venueId, KEY_BRAINTREE)
    fun isAccessoPayEnabled(): Boolean = getRemoteBoolean(venueId, KEY_ACCESSOPAY)
    fun isOrderHistoryEnabled(): Boolean = getRemoteBoolean(venueId, KEY_ORDER_HISTORY)
    fun isFastTrackEnabled(): Boolean = getRemoteBoolean(venueId, KEY_SUPPORTS_FAST_TRACK)
    fun isHomeDefaultMessageShown(): Boolean =
        getRemoteBoolean(venueId, KEY_SHOW_DEFAULT_HOME_MESSAGE)

    fun isFoodAndBeverageShowSalesTax(): Boolean =
        getRemoteBoolean(venueId, KEY_SHOW_FOOD_AND_BEV_SALES_TAX)

    fun isFoodAndBeverageShowSubtotal(): Boolean =
        getRemoteBoolean(venueId, KEY_SHOW_FOOD_AND_BEV_SUBTOTAL)

    fun isPhoneNumberForUserRequired(): Boolean =
        getRemoteBoolean(venueId, KEY_REQUIRE_PHONE_NUMBER_FOR_USER)

    fun isDOBRequired(): Boolean = getRemoteBoolean(venueId, KEY_REQUIRE_DOB_FOR_USER)

    fun getFoodAndBevStoreBaseURL(): String =
        getRemoteURL(KEY_FOOD_AND_BEV_STORE_BASE_URL, foodAndBevStoreBaseURLDefaults)

    fun getDiningReservationBaseURL(): String =
        getRemoteURL(KEY_DINING_RESERVATION_BASE_URL, diningReservationBaseURLDefaults)

    fun getAccessoPayInitUrl(): String =
        getRemoteString(venueId, KEY_ACCESSOPAY_INIT_URL, accessoPayInitUrlDefault)

    fun getAccessoPayMerchantId(): String =
        getRemoteString(venueId, KEY_ACCESSOPAY_MERCHANT_ID, accessoPayMerchantIdDefault)

    fun getGooglePayMerchantId(): String =
        getRemoteString(venueId, KEY_GOOGLEPAY_MERCHANT_ID, googlePayMerchantIdDefault)

    private const val buildType = "release"

    /**
     * With buildType fixed to "release", this always resolves to PROD.
     */
    private val environment: Te2Environment =
        if (buildType == "stage") {
            Te2Environment.STAGE
        } else if (buildType == "qa") {
            Te2Environment.QA
        } else if (buildType == "dev") {
            Te2Environment.DEV
        } else {
            // Default to PROD if build type doesn't match any criteria
            Te2Environment.PROD
        }

    @Volatile
    private var initFunctionCalled = false

    private val firebaseRemoteConfig: FirebaseRemoteConfig
        get() {
            // Reading Remote Config before init throws here, and callers that catch exceptions
            // then return their fallback.
            if (!initFunctionCalled) {
                throw IllegalStateException("Please call Init First to set defaults")
            }
            return FirebaseRemoteConfig.getInstance()
        }

    //used to store the local config data
    var localDefaults: Map<String, String> = mapOf()

    fun init(defaultsModuleConfig: DefaultsModuleConfig, context: Context): Job {
        // This is set first so the firebaseRemoteConfig getter, which throws until then, works
        // inside the coroutine below.
        initFunctionCalled = true

        venueId = defaultsModuleConfig.singleVenueId
        // This keeps the full single venue id before the prefix collapsing below changes venueId.
        multiVenueVRTPParkPrefix = defaultsModuleConfig.singleVenueId
        foodAndBevStoreBaseURLDefaults = defaultsModuleConfig.foodAndBevStoreBaseURL
        diningReservationBaseURLDefaults = defaultsModuleConfig.diningReservationBaseURL
        accessoPayInitUrlDefault = defaultsModuleConfig.accessoPayInitUrl
        accessoPayMerchantIdDefault = defaultsModuleConfig.accessoPayMerchantId
        googlePayMerchantIdDefault = defaultsModuleConfig.googlePayMerchantId
        isMultiVenueApp = defaultsModuleConfig.isMultiVenue
        // Any id starting with "GV" or "VRTP" reads its flags from the shared prefix key, e.g.
        // "GV123" reads "PROD_GV".
        if (venueId.startsWith("GV")) {
            venueId = "GV"
        }

        if (venueId.startsWith("VRTP")) {
            venueId = "VRTP"
        }

        venueIdList = defaultsModuleConfig.venueIdList

        // The defaults are built and fetched on GlobalScope, so init returns before the config is
        // ready. Readers wait on firebaseRemoteConfigDeferred, not on this Job.
        return GlobalScope.launch {
            //build the local/default configuration of every venue
            localDefaults = venueIdList.associate { listedVenueId ->
                val (defaultsVenueId, defaultsJson) =
                    createDefaultsJsonObjectPair(listedVenueId, defaultsModuleConfig)
                // Defaults are keyed exactly as getRemoteConfigJson builds its keys, with '-'
                // turned into '_', so the local lookup there finds them. Example: "PROD_ABC_DEF"
                // for "ABC-DEF".
                getRemoteConfigKey(environment, defaultsVenueId.replace("-", "_")) to defaultsJson
            }
            // The key read by the venue getters also gets defaults, built from the full single venue id.
            val singleVenueKey = getRemoteConfigKey(environment, venueId.replace("-", "_"))
            if (!localDefaults.containsKey(singleVenueKey)) {
                localDefaults = localDefaults + (singleVenueKey to
                    createDefaultsJsonObjectPair(defaultsModuleConfig.singleVenueId, defaultsModuleConfig).second)
            }

            setDefaultsTask = firebaseRemoteConfig.setDefaultsAsync(localDefaults)
            // The listener runs off the main thread: the first flag reads block the main thread
            // until it completes the deferred.
            firebaseRemoteConfig.fetchAndActivate()
                .addOnCompleteListener(Dispatchers.Default.asExecutor()) { task ->
                    if (task.isSuccessful) {
                        Log.d(TAG, "Remote Config Defaults have been set")
                    } else {
                        Log.e(
                            TAG,
                            "Fetching Remote Config exception, defaults values may be used",
                            task.exception
                        )
                    }

                    // signal that the config can be read
                    firebaseRemoteConfigDeferred.complete(Unit)
                    Log.d(TAG, "Firebase Config is complete")
                }
        }
    }

    private fun createDefaultsJsonObjectPair(venueId: String, defaultsModuleConfig: DefaultsModuleConfig): Pair<String, String> {
        val defaultsJson = JSONObject()
        defaultsJson.put(KEY_SHOW_FAST_TRACK_TICKET_VALIDATION, defaultsModuleConfig.isFastTrackTicketValidation)
        defaultsJson.put(KEY_SHOW_FAST_TRACK_TICKET_BARCODE_SCANNER, defaultsModuleConfig.isFastTrackTicketBarcodeScanner)
        defaultsJson.put(KEY_SHOW_FOOD_AND_BEV, defaultsModuleConfig.isFoodAndBeverageEnabled)
        defaultsJson.put(KEY_SHOW_RESERVE_DINING, defaultsModuleConfig.isReserveDiningEnabled)
        defaultsJson.put(KEY_SHOW_FOOD_AND_BEV_DISCOUNTS, defaultsModuleConfig.isFoodAndBeverageDiscountsEnabled)
        defaultsJson.put(KEY_SHOW_FOOD_AND_BEV_DINING_PLANS, defaultsModuleConfig.isFoodAndBeverageDiningPlansEnabled)
        defaultsJson.put(KEY_SHOW_FOOD_AND_BEV_LOCATION_VERIFICATION, defaultsModuleConfig.isFoodAndBeverageLocationVerificationEnabled)
        defaultsJson.put(KEY_USER_PREFERENCES, defaultsModuleConfig.isUserPreferencesEnabled)
        defaultsJson.put(KEY_SHOW_TICKETS, defaultsModuleConfig.isTicketModuleEnabled)
        defaultsJson.put(
            KEY_ANONYMOUS_GATED_RIDE_WAIT_TIMES,
            defaultsModuleConfig.isAnonymousRWTGated
        )
        defaultsJson.put(
            KEY_LOCATION_GATED_RIDE_WAIT_TIMES,
            defaultsModuleConfig.isLocationRWTGated
        )
        defaultsJson.put(KEY_TAKEOVER, defaultsModuleConfig.isTakeoverEnabled)
        defaultsJson.put(KEY_BRAINTREE, defaultsModuleConfig.isBrainTreeEnabled)
        defaultsJson.put(KEY_ACCESSOPAY, defaultsModuleConfig.isAccessoPayEnabled)
        defaultsJson.put(KEY_ACCESSOPAY_INIT_URL, defaultsModuleConfig.accessoPayInitUrl)
        defaultsJson.put(KEY_ACCESSOPAY_MERCHANT_ID, defaultsModuleConfig.accessoPayMerchantId)
        defaultsJson.put(KEY_ORDER_HISTORY, defaultsModuleConfig.isOrderHistoryEnabled)
        defaultsJson.put(KEY_GOOGLE_PAY_ENABLED, defaultsModuleConfig.isGooglePayEnabled)
        defaultsJson.put(KEY_SHOW_FOOD_AND_BEV_SALES_TAX, defaultsModuleConfig.isFoodAndBeverageShowSalesTax)
        defaultsJson.put(KEY_SHOW_FOOD_AND_BEV_SUBTOTAL, defaultsModuleConfig.isFoodAndBeverageShowSubtotal)
        defaultsJson.put(KEY_REQUIRE_PHONE_NUMBER_FOR_USER, defaultsModuleConfig.isPhoneNumberForUserRequired)
        defaultsJson.put(KEY_REQUIRE_DOB_FOR_USER, defaultsModuleConfig.isDOBRequired)
        defaultsJson.put(KEY_SHOW_DEFAULT_HOME_MESSAGE, defaultsModuleConfig.isHomeDefaultMessageShown)

        // if supportsFastTrackVenues is empty then we assume this app wants to only use brand level settings
        if (defaultsModuleConfig.supportsFastTrackVenues.isEmpty()) {
            defaultsJson.put(KEY_SUPPORTS_FAST_TRACK, defaultsModuleConfig.isBrandFastTrackEnabled)
        } else {
            // used to control multi-venue apps that control fast track on a venue level
            // set to true if venue ID is in the list else false
            val venueSupportsFastTrack: Boolean = defaultsModuleConfig.supportsFastTrackVenues.contains(venueId)
            defaultsJson.put(KEY_SUPPORTS_FAST_TRACK, venueSupportsFastTrack)
        }

        // if showHomeDefaultMessageVenues is empty then we assume this app wants to only use brand level settings
        if (defaultsModuleConfig.showHomeDefaultMessageVenues.isEmpty()) {
            // KEY_VENUES_SHOW_DEFAULT_HOME_MESSAGE has the same string as
            // KEY_SHOW_DEFAULT_HOME_MESSAGE. Whichever branch runs, its value replaces the one put
            // above.
            defaultsJson.put(KEY_VENUES_SHOW_DEFAULT_HOME_MESSAGE, defaultsModuleConfig.isHomeDefaultMessageShown)
        } else {
            // used to control multi-venue apps that control show home default message
            // set to true if venue ID is in the list else false
            val venueShowDefaultMessage: Boolean = defaultsModuleConfig.showHomeDefaultMessageVenues.contains(venueId)
            defaultsJson.put(KEY_VENUES_SHOW_DEFAULT_HOME_MESSAGE, venueShowDefaultMessage)
        }

        //DINING URL
        defaultsJson.put(
            KEY_DINING_RESERVATION_BASE_URL,
            defaultsModuleConfig.diningReservationBaseURL
        )

        // The pair holds the raw venue id. The caller normalizes it when building the key.
        return Pair(venueId, defaultsJson.toString())
    }

    /**
     * Check all venues in the app and return whether any single venue has fasttrack enabled
     */
    fun isFastTrackEnabledInAnyVenue(): Boolean {
        return isEnabledInAnyVenue(RemoteConfigRepository.KEY_SUPPORTS_FAST_TRACK)
    }

    /**
     * Check all venues in the app and if any single venue has the given key set to true then this
     * method returns true.
     */
    private fun isEnabledInAnyVenue(key: String): Boolean {
        var venueKeyState = false
        // The raw listed ids are used, without the GV/VRTP collapsing applied to venueId. Once one
        // venue is true, the remaining venues are not queried. An empty list returns false.
        venueIdList.forEach { venueId ->
            if (venueKeyState || getRemoteBoolean(venueId, key)) {
                venueKeyState = true
            }
        }
        return venueKeyState
    }

    /**
     * Returns the remote config key of the given environment and venue, ex. PROD_venueId
     */
    private fun getRemoteConfigKey(environment: Te2Environment, venueId: String): String {
        // Example: PROD and "ABC_DEF" give "PROD_ABC_DEF".
        return environment.key + "_" + venueId
    }

    /**
     * @param environment The environment of the data being retrieved [Te2Environment]
     * @param venueId The venueId of the data being retrieved [String]
     *
     * @return JSONObject containing the entire config for a given environment.  This config is made up by merging
     * a number of levels such as multiVenue/venue overrides and local defaults
     */
    private fun getRemoteConfigJson(environment: Te2Environment, venueId: String): JSONObject {
        val normalizedVenueId = venueId.replace("-", "_")

        // Sometimes we need to reference multiple keys in Remote Config.  Venue ID can come in like
        // BASE_VARIATION and we want to have the ability to move down the venue id chain retrieving configs.
        // In order to not have to use custom logic, lets just grab the config of the venue Id base and
        // override it with the more specific configuration for the full Id
        val venueIdBaseExtensionList = venueId.split('_')

        // grab config
        val configKey = getRemoteConfigKey(environment, normalizedVenueId)
        val remoteConfigString = firebaseRemoteConfig.getString(configKey)

        // try to make a json object from the config.  It might be empty so try to handle that cleanly
        var configJson = if (remoteConfigString.isEmpty()) {
            JSONObject()
        } else {
            JSONObject(remoteConfigString)
        }

        //local configuration is used as defaults
        localDefaults[configKey]?.let {
            val configJsonTmp = JSONObject(it)

            //Remote values override the local defaults
            overwriteValuesWith(configJsonTmp, configJson)
            configJson = configJsonTmp
        }

        // Base merging applies only to multi-venue apps. In a single-venue app, "ABC_DEF" reads
        // only its own key.
        if (venueIdBaseExtensionList.size >= 2 && isMultiVenueApp) {
            // grab base config
            val baseConfigJson = getRemoteConfigJson(
                environment,
                venueIdBaseExtensionList[0]
            )

            // Values from the full Id override the base config
            overwriteValuesWith(baseConfigJson, configJson)
            configJson = baseConfigJson
        }
        return configJson
    }

    var defaultsHaveBeenSet: Boolean = false

    /**
     * Returns stored remote boolean associated with the given key.
     */
    private fun getRemoteBoolean(venueId: String, key: String): Boolean {
        return try {
            // The first read blocks the calling thread until init's fetchAndActivate listener
            // completes the deferred. It completes on fetch failure too, so reads then fall back
            // on the defaults. After that, the flag skips the wait.
            if (!defaultsHaveBeenSet) {
                // wait for config to be retrieved
                runBlocking(Dispatchers.Default) {
                    firebaseRemoteConfigDeferred.await()
                }

                defaultsHaveBeenSet = true
            }

            // The merged JSON is looked up for the venue. A missing key, a non-boolean value (a
            // string "true" fails the cast) or malformed remote JSON all throw, and every failure
            // reads as false.
            getRemoteConfigJson(environment, venueId).get(key) as Boolean
        } catch(e: Exception) {
            e.printStackTrace()
            false
        }
    }

    /**
     * Returns stored remote string associated with the given key.
     */
    private fun getRemoteString(venueId: String, key: String, default: String): String {
        return try {
            if (!defaultsHaveBeenSet) {
                // wait for config to be retrieved
                runBlocking(Dispatchers.Default) {
                    firebaseRemoteConfigDeferred.await()
                }

                defaultsHaveBeenSet = true
            }

            // JSONObject.getString also returns non-string values, such as booleans, as text. A
            // missing key or unparsable remote JSON returns the supplied default instead.
            getRemoteConfigJson(environment, venueId).getString(key)
        } catch(e: Exception) {
            e.printStackTrace()
            default
        }
    }

    /**
     * Fetches a URL from Remote Config based on the provided key.
     * @param key The string key to be used
     * @param default The default value to use if one isn't set in Remote Config.
     * @return The remote URL string or a default value if one is not stored in Remote Config.
     */
    private fun getRemoteURL(key: String, default: String): String {
        // URLs are read from a top-level key, not per venue, and are not part of the venue JSON.
        // An empty remote value uses the local default.
        val url = firebaseRemoteConfig.getString(key).ifEmpty { default }

        // "{{env}}" becomes the lowercase environment name outside PROD, e.g. "{{env}}.api"
        // becomes "qa.api" for QA. In PROD it is removed with its trailing dot, giving "api". A
        // placeholder without a following dot stays in the PROD URL.
        return if (url.contains(PARAMETER_URL_ENVIRONMENT)) {
            if (environment != Te2Environment.PROD) {
                url.replace(PARAMETER_URL_ENVIRONMENT, environment.key.lowercase(Locale.getDefault()))
            } else {
                url.replace("$PARAMETER_URL_ENVIRONMENT.", "")
            }
        } else {
            url
        }
    }

    /**
     * The merge is shallow and mutates target: each top-level key from otherValues replaces
     * target's value whole, including nested objects. Keys only in target are kept.
     */
    private fun overwriteValuesWith(target: JSONObject, otherValues: JSONObject) {
        otherValues.keys().forEach { key ->
            target.put(key, otherValues.get(key))
        }
    }

    /**
     * Represents various environment that the app build will determine in order to fetch the correct set of remote
     * configuration data.
     */
    private enum class Te2Environment(val key: String) {
        PROD("PROD"), QA("QA"), STAGE("STAGE"), DEV("DEV")
    }
}
