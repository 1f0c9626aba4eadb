/*
 * A singleton that holds configuration, current-venue state and UI events for the commerce
 * (cart/payment and food and beverage) features, and hands app-side data requests to a bridge.
 * init must run first, because it fills the lateinit application, config, venue id and auth
 * manager that most members read. Assigning dataRetriever then launches a coroutine that fetches
 * the venue, sets its time zone and calls setCurrentVenue, which tells CommerceRepository only
 * when the venue id changes. Feature flags are read straight from CommerceModuleConfig, and
 * selection and purchase events are posted to LiveData, so they can be raised from any thread.
 */
package te2.io.commerce

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.renvodex.te2.core.auth.AuthManager
import com.renvodex.te2.core.exceptions.AlreadyInDatabaseException
import com.renvodex.te2.core.livedata.Event
import com.renvodex.te2.core.model.Category
import com.renvodex.te2.core.model.Poi
import com.renvodex.te2.core.model.User
import com.renvodex.te2.core.model.Venue
import com.renvodex.te2.core.model.poimenu.ApiPoiMenu
import com.renvodex.te2.core.model.seasonpasses.SeasonPassBridge
import com.renvodex.te2.core.network.BaseModuleConfig
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import te2.io.commerce.foodandbeverage.activity.FoodAndBevActivity
import java.util.TimeZone
import kotlin.coroutines.CoroutineContext

/**
 * the class to expose data from CommerceRepository to the app for cart/payment
 *
 */
object CommerceModule : CoroutineScope {

    private const val TAG = "CommerceModule"
    private var fetchAccessTokenTask: Task<String>? = null

    // Setting the bridge loads its venue and switches to it in the background
    var dataRetriever: CommerceModuleAppRepositoryBridge? = null
        set(value) {
        field = value
        launch {
            try {
                // A null bridge or a null venue ends the coroutine without touching the time zone
                // or the venue id.
                val item = value?.fetchVenue() ?: return@launch
                val venueTimeZone = TimeZone.getTimeZone(item.timeZone)
                currentVenueTimeZone = venueTimeZone
                // Reading venueId before init throws UninitializedPropertyAccessException, which
                // the catch below only prints.
                setCurrentVenue(item.id)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    val purchaseSuccessLiveData: LiveData<PurchaseDetails> get() = purchaseSuccessMutableLiveData
    private val purchaseSuccessMutableLiveData: MutableLiveData<PurchaseDetails> = MutableLiveData()

    val selectedPoiLiveData: LiveData<Event<Poi>> get() = selectedPoiMutableLiveData
    private val selectedPoiMutableLiveData: MutableLiveData<Event<Poi>> = MutableLiveData()

    val selectedCategoryLiveData: LiveData<Event<Category>> get() = selectedCategoryMutableLiveData
    private val selectedCategoryMutableLiveData: MutableLiveData<Event<Category>> = MutableLiveData()

    val isInVenueLiveData: LiveData<Boolean> get() = isInVenueMutableLiveData
    private val isInVenueMutableLiveData: MutableLiveData<Boolean> = MutableLiveData()
    /**
     * Keeps the last in-venue flag for every venue id reported, so isUserInVenue can answer even
     * when the LiveData tracks only the current venue.
     */
    private val inVenueMap = mutableMapOf<String, Boolean>()

    private val job = Job()

    /**
     * Every launch here runs on Dispatchers.Default under one plain Job, so an uncaught failure in
     * a child would cancel that job and every later launch; the try/catch in the dataRetriever
     * setter keeps this from happening.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Default + job

    /**
     * Holds an empty string rather than null when no token is known; both init and fetchAuthToken
     * store "" for a null token.
     */
    internal var authToken: String = ""
    var currentVenueTimeZone: TimeZone = TimeZone.getDefault()
        get() {
            // Throws until a bridge is set, even though a default zone is already held.
            if (dataRetriever == null) {
                throw IllegalStateException("please set dataRetriever first")
            }
            return field
        }
        internal set

    val isBrainTreeEnabled: Boolean
        get() = moduleConfig.isBrainTreeEnabled

    val isAccessoPayEnabled: Boolean
        get() = moduleConfig.isAccessoPayEnabled

    val isNetworkAvailable: Boolean
        get() {
            // Needs init to have set application; returns false when there is no active network at
            // all.
            val cm = application.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetwork = cm.activeNetworkInfo
            return activeNetwork != null && activeNetwork.isConnected
        }

    val isReserveDiningEnabled: Boolean
        get() = moduleConfig.isReserveDiningEnabled

    val isFoodAndBeverageDiscountsEnabled: Boolean
        get() = moduleConfig.isFoodAndBeverageDiscountsEnabled

    val isFoodAndBeverageDiningPlansEnabled: Boolean
        get() = moduleConfig.isFoodAndBeverageDiningPlansEnabled

    val isFoodAndBeverageLocationVerificationEnabled: Boolean
        get() = moduleConfig.isFoodAndBeverageLocationVerificationEnabled

    val isFoodAndBeverageShowSalesTax: Boolean
        get() = moduleConfig.isFoodAndBeverageShowSalesTax

    val isFoodAndBeverageShowSubtotal: Boolean
        get() = moduleConfig.isFoodAndBeverageShowSubtotal

    /**
     * -1 marks "no fixed ready time"; for example, a configured 15 enables the feature and reports
     * 15 minutes.
     */
    val isFoodAndBeverageHardcodedReadyTimeEnabled: Boolean
        get() = moduleConfig.hardCodedFoodReadyTimeInMinutes != -1L

    val foodAndBeverageHardcodedReadyTimeInMinutes: Long
        get() = moduleConfig.hardCodedFoodReadyTimeInMinutes

    val isOrderHistoryEnabled: Boolean
        get() = moduleConfig.isOrderHistoryEnabled

    val isGooglePayEnabled: Boolean
        get() = moduleConfig.isGooglePayEnabled

    val hasInternetConnectionLiveData: LiveData<Boolean>
        get() {
            if (dataRetriever == null) {
                throw IllegalStateException("please set dataRetriever first")
            }
            return dataRetriever!!.hasInternetConnectionLiveData
        }

    /**
     * Without a bridge this returns an already failed Task, so callers' failure listeners run
     * instead of getting null.
     */
    val getUserTask: Task<User>
        get() = dataRetriever?.userProfile
                ?: Tasks.forException(IllegalStateException("Data retriever is null"))

    val getSeasonPasses: Task<List<SeasonPassBridge>>
        get() = dataRetriever?.seasonPasses
                ?: Tasks.forException(IllegalStateException("Data retriever is null"))

    val isUserInVenue: Boolean
        get() = isInVenue(venueId)

    /**
     * These are filled only by init; reading any of them earlier throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var application: Application
    internal lateinit var venueId: String
    internal lateinit var moduleConfig: CommerceModuleConfig
    internal lateinit var baseModuleConfig: BaseModuleConfig
    internal var isThemePark: Boolean = false
    internal lateinit var authManager: AuthManager

    /**
     * A venue with no entry in the map gives an empty string, as do the two lookups below.
     */
    val venuePhoneNumber: String get() = moduleConfig.venuePhoneNumberMap[venueId] ?: ""

    val venueDeliveryTime: String get() = moduleConfig.venueDeliveryTimeMap[venueId] ?: ""

    val venueDeliveryDescription: String get() = moduleConfig.venueDeliveryDescriptionMap[venueId] ?: ""

    fun init(application: Application, moduleConfig: CommerceModuleConfig) {
        this.application = application
        this.moduleConfig = moduleConfig
        this.baseModuleConfig = moduleConfig.baseModuleConfig
        venueId = moduleConfig.baseModuleConfig.venueId
        isThemePark = moduleConfig.baseModuleConfig.themePark
        authToken = moduleConfig.authToken ?: ""
        authManager = moduleConfig.authManager
    }

    /**
     * The old id is kept so that the repository is notified only on a real change. The venue is
     * fetched from the bridge, not looked up by the given id. checkNotNull throws
     * IllegalStateException when no bridge is set. A null venue keeps the old time zone, but the
     * repository is still told about the new id.
     */
    suspend fun setCurrentVenue(venueId: String) {
        val previousVenueId = this.venueId
        this.venueId = venueId
        if (previousVenueId != venueId) {
            val venue = checkNotNull(dataRetriever).fetchVenue()

            venue?.let {
                val venueTimeZone = TimeZone.getTimeZone(it.timeZone)
                currentVenueTimeZone = venueTimeZone
            }

            CommerceRepository.onVenueChanged(venueId)
        }
    }

    suspend fun fetchAuthToken(): String? {
        // Caches the token for later calls and returns the raw value, which can be null.
        val token = authManager.fetchAccessToken(null)
        authToken = token ?: ""
        return token
    }

    fun setLocationPermissions(onOff: Boolean) {
        CommerceRepository.setLocationPermissions(onOff)
    }

    fun startTrackerModule() {
        dataRetriever?.startTrackerModule()
    }

    fun launchWalkingManActivity(activity: Activity, poiId: String) {
        dataRetriever?.launchWalkingManActivity(activity, poiId)
    }


    @Throws(AlreadyInDatabaseException::class)
    suspend fun saveSeasonPassByQuickCode(quickCode: String): SeasonPassBridge? {
        // Without a bridge this throws IllegalStateException; AlreadyInDatabaseException comes
        // unchanged from the bridge.
        val retriever = dataRetriever
                ?: throw IllegalStateException("CommerceModule.dataRetriever is null")
        return retriever.saveSeasonPassByQuickCode(quickCode)
    }

    fun purchaseSuccess(currency: String, billableAmountInCart: Double) {
        purchaseSuccessMutableLiveData.postValue(PurchaseDetails(currency, billableAmountInCart))
    }

    fun onPoiSelected(poi: Poi) {
        selectedPoiMutableLiveData.postValue(Event(poi))
    }

    fun onCategorySelected(category: Category) {
        selectedCategoryMutableLiveData.postValue(Event(category))
    }

    fun setInVenue(inVenue: Boolean, venueId: String) {
        // Posts only for the current venue and only when the flag differs from the LiveData's
        // value, so observers see no repeated updates; the map is updated in every case.
        if (this.venueId == venueId && isInVenueMutableLiveData.value != inVenue) {
            isInVenueMutableLiveData.postValue(inVenue)
        }
        inVenueMap[venueId] = inVenue
    }

    private fun isInVenue(venueId: String?): Boolean {
        // A venue that was never reported gives null here, which counts as not in venue.
        return inVenueMap[venueId] == true
    }

    /**
     * Does nothing when order history is disabled.
     */
    fun refreshOrderHistoryData() {
        if (isOrderHistoryEnabled) {
            CommerceRepository.getOrderHistory()
                .addOnSuccessListener { result ->
                    Log.d(TAG, "order history successfully loaded")
                    CommerceRepository.setOrderHistoryData(result)
                }.addOnFailureListener {
                    Log.d(TAG, "order history failed to load")
                    // Storing null on failure leaves no old history showing.
                    CommerceRepository.setOrderHistoryData(null)
                }
        }
    }

    suspend fun startFoodAndBevActivityInMenu(
        activity: Activity,
        venueId: String,
        apiPoiMenu: ApiPoiMenu
    ): Boolean {
        val menus = apiPoiMenu.menus
        // Returns false when there is no menu or the first menu has no id; only the first menu is
        // ever opened.
        if (menus == null || menus.isEmpty()) return false
        val menuId = menus[0].id ?: return false
        try {
            // Any failure in these repository calls clears the menu LiveData, is logged and is
            // rethrown to the caller, and no activity is started.
            val apiMenuDetails = CommerceRepository
                .getMenuByMenuIdAndPlace(venueId, apiPoiMenu.id, menuId)
            CommerceRepository.getOrderWindowByPlaceId(venueId, apiPoiMenu.id)
            CommerceRepository.refreshMenuLiveData(apiMenuDetails)
            // The cart is cleared only when switching to a different menu, so items from another
            // menu don't carry over; this must run before menuIdSelected is overwritten, since it
            // compares against the old value.
            if (CommerceRepository.menuIdSelected != menuId)
                Cart.clear()
            CommerceRepository.menuIdSelected = menuId
            CommerceRepository.poiIdMenuSelected = apiPoiMenu.id
            CommerceRepository.setPoiDisplayNameMenuSelected(apiPoiMenu.label ?: "")
            activity.startActivity(Intent(activity, FoodAndBevActivity::class.java))
            // The new screen slides up while the current one stays in place.
            activity.overridePendingTransition(R.anim.slide_in_up, R.anim.stay)
            return true
        } catch (e: Exception) {
            CommerceRepository.refreshMenuLiveData(null)
            Log.e(TAG, " onPoiMenuSelected ", e)
            throw e
        }
    }

    fun getPoiName(placeId: String): String {
        return dataRetriever?.getPoiName(placeId) ?: ""
    }

    /**
     * Sent through purchaseSuccessLiveData by purchaseSuccess, carrying the currency and the
     * billable amount from the cart.
     */
    class PurchaseDetails(val currency: String, val purchaseAmount: Double)

    val isFoodAndBevEnabled: Boolean
        get() = dataRetriever?.isFoodAndBevEnabled ?: false

    /**
     * Implemented by the app and assigned to dataRetriever; it supplies the venue, user profile,
     * season passes, connectivity and navigation that this object forwards.
     */
    interface CommerceModuleAppRepositoryBridge {
        fun getPoiName(poiId: String): String
        fun startTrackerModule()
        fun launchWalkingManActivity(activity: Activity, poiId: String)
        val userProfile: Task<User>
        val seasonPasses: Task<List<SeasonPassBridge>>
        @Throws(AlreadyInDatabaseException::class)
        suspend fun saveSeasonPassByQuickCode(quickCode: String): SeasonPassBridge?
        val hasInternetConnectionLiveData: LiveData<Boolean>
        val isFoodAndBevEnabled: Boolean
        suspend fun fetchVenue(): Venue?

    }
}
