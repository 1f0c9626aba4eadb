/*
 * Singleton repository for the commerce module. It builds a per-venue Retrofit client, loads and
 * caches food-and-beverage menus, places, submits and checks in orders, and keeps order-history
 * and home-banner state. A menu reaches menuMutableLiveData either by posting through
 * refreshMenuLiveData or as null from resetLiveData, and an observer registered in init turns each
 * value into the category list, discounts, nutrition link and dynamic-content LiveData that
 * screens read. Order history comes from a background worker whose LiveData completes a Task, and
 * a second init observer maps the raw responses into OrderHistory rows. Order-progress flags
 * persist through a coroutine SharedPreferences wrapper and are wiped together when the banner
 * timer fires or on sign-in, sign-up and sign-out. The first access to the object runs init, which
 * reads CommerceModule.application, venueId and moduleConfig, so those must already be set.
 */
package te2.io.commerce

import android.Manifest
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.AsyncTask
import android.preference.PreferenceManager
import android.util.Log
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.renvodex.te2.core.caching.SharedPreferencesCoroutine
import com.renvodex.te2.core.livedata.Event
import com.renvodex.te2.core.model.User
import com.renvodex.te2.core.model.VenueDetail
import com.renvodex.te2.core.model.seasonpasses.SeasonPassBridge
import com.renvodex.te2.core.service.PoiMenuRepository
import com.squareup.moshi.Moshi
import com.squareup.moshi.adapters.Rfc3339DateJsonAdapter
import io.te2.accessopayment.AccessoPaymentModule
import java.text.NumberFormat
import java.util.Currency
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.Response
import te2.io.braintree.BrainTreeRepository
import te2.io.commerce.exception.ErrorCode422Exception
import te2.io.commerce.foodandbeverage.MenuCache
import te2.io.commerce.foodandbeverage.OrderHistoryCache
import te2.io.commerce.foodandbeverage.model.BundleProductGroup
import te2.io.commerce.foodandbeverage.model.CreateOrderCategory
import te2.io.commerce.foodandbeverage.model.CreateOrderProductData
import te2.io.commerce.foodandbeverage.model.copyWithStateReset
import te2.io.commerce.foodandbeverage.model.toCustomizeSection
import te2.io.commerce.foodandbeverage.model.toRequiredModifierSection
import te2.io.commerce.foodandbeverage.orderhistory.OrderHistory
import te2.io.commerce.foodandbeverage.rest.ApiCheckinOrder
import te2.io.commerce.foodandbeverage.rest.ApiCreateOrder
import te2.io.commerce.foodandbeverage.rest.ApiCreateOrderResponse
import te2.io.commerce.foodandbeverage.rest.ApiDiscountType
import te2.io.commerce.foodandbeverage.rest.ApiMenuBundles
import te2.io.commerce.foodandbeverage.rest.ApiMenuContent
import te2.io.commerce.foodandbeverage.rest.ApiMenuDetails
import te2.io.commerce.foodandbeverage.rest.ApiMenuLinks
import te2.io.commerce.foodandbeverage.rest.ApiOrderDiscountResponse
import te2.io.commerce.foodandbeverage.rest.ApiOrderProblems
import te2.io.commerce.foodandbeverage.rest.ApiOrderStatus
import te2.io.commerce.foodandbeverage.rest.ApiOrderWindowResponse
import te2.io.commerce.foodandbeverage.rest.ApiRemovedLineItemReason
import te2.io.commerce.foodandbeverage.rest.ApiSubmitAndCheckin
import te2.io.commerce.foodandbeverage.rest.ApiSubmitAndCheckinResponse
import te2.io.commerce.foodandbeverage.rest.getIconActiveImage
import te2.io.commerce.service.CommerceOrderHistoryWorker
import te2.io.commerce.service.CommerceRetrofitClient

/**
 * The main entry point for all data requests in the module. Handles caching and other data persistence
 */
object CommerceRepository {
    /**
     * Assigned by initFields, which init runs, so it is set before any member can be used;
     * onVenueChanged replaces it with a client bound to the new venue.
     */
    internal lateinit var client : CommerceRetrofitClient
    const val MOBILE_ZONE = "INSIDE_TAKE_OUT"
    const val NO_TOKEN = "NO_TOKEN"
    /**
     * Key for the order-history fetch time, kept in the default SharedPreferences rather than in
     * sharedPreferencesCoroutine.
     */
    private const val FETCH_KEY_ORDER_HISTORY = "FETCH_KEY_ORDER_HISTORY"
    /**
     * HTTP 422 responses become ErrorCode422Exception so callers can tell them apart from other
     * failures.
     */
    private const val ERROR_CODE_422 = 422
    /**
     * Menu link type that the init observer picks out as the nutrition facts link.
     */
    private const val NUTRITION_INFO = "NUTRITION_INFO"
    /**
     * Order-progress keys below live in sharedPreferencesCoroutine;
     * clearAllOrderHomeSharedPreferences removes all of them except KEY_PENDING_ORDER_DATE_STORED.
     */
    private const val KEY_ORDER_ID = "KEY_ORDER_ID"
    private const val KEY_DISPLAY_ORDER_ID = "KEY_DISPLAY_ORDER_ID"
    private const val KEY_IS_PENDING_ORDER_ID = "KEY_IS_PENDING_ORDER_ID"
    private const val KEY_IS_ORDER_READY_FOR_PICKUP = "KEY_IS_ORDER_READY_FOR_PICKUP"
    private const val KEY_PICK_UP_ORDER_DATE_STORED = "KEY_PICK_UP_ORDER_DATE_STORED"
    private const val KEY_POI_ID_WHERE_ORDER_WAS_MADE = "KEY_POI_ID_WHERE_ORDER_WAS_MADE"
    private const val KEY_POI_NAME_WHERE_ORDER_WAS_MADE = "KEY_POI_NAME_WHERE_ORDER_WAS_MADE"
    private const val KEY_PENDING_ORDER_DATE_STORED = "KEY_PENDING_ORDER_DATE_STORED"

    /**
     * Taken from the first product's currency while a menu is converted and copied to
     * BrainTreeRepository; stays null until a menu whose first product has a currency is
     * converted.
     */
    var CART_CURRENCY: String? = null

    const val TAG = "CommerceRepository"

    /**
     * Freshness windows: one hour for order history, six hours for menus, and ten minutes for the
     * pickup window and the home banner.
     */
    private val ONE_HOUR_MILLIS = TimeUnit.HOURS.toMillis(1)
    private val SIX_HOURS_MILLIS = TimeUnit.HOURS.toMillis(6)
    private val TEN_MINUTES_MILLIS = TimeUnit.MINUTES.toMillis(10)

    /**
     * The value is read once, on first access; nothing in this object posts to it afterwards.
     */
    val hasInternetConnectionLiveData: LiveData<Boolean> by lazy {
        MutableLiveData(isNetworkAvailable())
    }

    var menuIdSelected = ""

    /**
     * The setter mirrors every assignment into BrainTreeRepository so both repositories agree on
     * the selected place.
     */
    var  poiIdMenuSelected = ""
     set(value) {
         field = value
         BrainTreeRepository.poiIdMenuSelected = value
     }

    /**
     * Snapshot of the selected place taken when an order is placed, so later menu browsing does
     * not change it.
     */
    private var poiIdSelectedMenuOrdered = ""
    private var poiNameMenuSelected = ""
    private var poiNameMenuOrdered = ""

    /**
     * Single-entry in-memory menu cache keyed only by menu id; clearData resets it on venue
     * change.
     */
    private var menuData: Pair<String, ApiMenuDetails>? = null
    /**
     * Source for the category, discount, nutrition and content LiveData, which the init observer
     * recomputes on every change.
     */
    private val menuMutableLiveData = MutableLiveData<ApiMenuDetails>()
    private val menuLiveData : LiveData<ApiMenuDetails> get() = menuMutableLiveData

    /**
     * Lazy, so the disk cache object is built only once order history is first read, stored or
     * cleared.
     */
    internal val orderHistoryCache: OrderHistoryCache by lazy {
        OrderHistoryCache(CommerceModule.application)
    }
    private val orderHistoryMutableLiveData = MutableLiveData<List<ApiCreateOrderResponse>>()
    val orderHistoryLiveData: LiveData<List<ApiCreateOrderResponse>> get() = orderHistoryMutableLiveData
    private val orderHistoryListMutableLiveData = MutableLiveData<List<OrderHistory>>()
    val orderHistoryListLiveData: LiveData<List<OrderHistory>> get() = orderHistoryListMutableLiveData
    var orderId: String = ""
    /**
     * Kept in step with the latest mapped history by the init observer; starts true before any
     * history arrives.
     */
    var isOrderHistoryListEmpty = true

    /**
     * Getters, so each read asks CommerceModule again rather than holding one Task.
     */
    val userInfoTask: Task<User> get() = CommerceModule.getUserTask
    val userSeasonPasses: Task<List<SeasonPassBridge>> get() = CommerceModule.getSeasonPasses

    private val createOrderCategoryListMutableLiveData = MutableLiveData<List<CreateOrderCategory>>()
    val createOrderCategoryListLiveData : LiveData<List<CreateOrderCategory>> get() = createOrderCategoryListMutableLiveData

    val apiDiscountTypeListMutableLiveData = MutableLiveData<List<ApiDiscountType>>()

    private val nutritionFactsMutableLiveData = MutableLiveData<ApiMenuLinks?>()
    val nutritionFactsLiveData: LiveData<ApiMenuLinks?> get() = nutritionFactsMutableLiveData

    private val menuDynamicContentMutableLiveData = MutableLiveData<ApiMenuContent?>()
    val menuDynamicContentLiveData: LiveData<ApiMenuContent?> get() = menuDynamicContentMutableLiveData

    var cart: Cart = Cart

    /**
     * The RFC 3339 adapter is wrapped with nullSafe, so null JSON dates decode to null instead of
     * failing.
     */
    val moshi: Moshi = Moshi.Builder()
        .add(Date::class.java, Rfc3339DateJsonAdapter().nullSafe())
        .build()

    /**
     * Stores menu fetch times and order-progress flags under a store named by TAG.
     */
    private val sharedPreferencesCoroutine = SharedPreferencesCoroutine(CommerceModule.application, CommerceRepository.TAG)
    private var cartProductToEdit: CreateOrderProductData? = null
    /**
     * Held so startHomeBannerTimer can cancel a pending countdown before starting a new one.
     */
    private var homeBannerTimer: Job? = null
    /**
     * Wrapped in Event so each dismiss or permission change is handled once even when several
     * observers see it.
     */
    private val dismissOrderCompleteMutableLiveData = MutableLiveData<Event<Boolean>>()
    val dismissOrderCompleteLiveData: LiveData<Event<Boolean>> get() = dismissOrderCompleteMutableLiveData
    private val locationPermissionOnOffMutableLiveData = MutableLiveData<Event<Boolean>>()
    val locationPermissionOnOffLiveData: LiveData<Event<Boolean>> get() = locationPermissionOnOffMutableLiveData

    //Location
    fun isUserInVenue(): Boolean = CommerceModule.isUserInVenue
    /**
     * True when either coarse or fine location has been granted.
     */
    fun isLocationPermisionEnabled(): Boolean {
        return (ContextCompat.checkSelfPermission(CommerceModule.application, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(CommerceModule.application, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
    }

    //Cart
    var cartUuidtoEdit = ""
        /**
         * Written only through setCreateOrderProductData, together with the product and quantity
         * being edited.
         */
        private set
    var cartProductToEditQuantity = 0
        private set
    /**
     * Maps an id to its ordering-zone names; setCommerceOrderingZones adds to it one id at a time.
     */
    private val venueCommerceOrderingZonesMutableLiveData = MutableLiveData<Map<String, List<String>>>()
    val venueCommerceOrderingZonesLiveData: LiveData<Map<String, List<String>>> = venueCommerceOrderingZonesMutableLiveData

    /**
     * Internal and mutable so code in this module can post order windows; getOrderWindowByPlaceId
     * posts each successful response.
     */
    internal val apiOrderWindowsResponseMutableLiveData = MutableLiveData<ApiOrderWindowResponse>()
    val apiOrderWindowsResponseLiveData: LiveData<ApiOrderWindowResponse> = apiOrderWindowsResponseMutableLiveData

    private var sharedPreferences: SharedPreferences

    /**
     * SharedPreferences must be assigned before initFields, and initFields creates the client that
     * every network method needs.
     */
    init {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(CommerceModule.application)
        initFields(CommerceModule.venueId)
        // LiveData.observeForever must be called on the main thread, hence the Main dispatcher;
        // these observers are never removed and live as long as the process.
        GlobalScope.launch(Dispatchers.Main) {
            menuLiveData.observeForever {
                // A null menu, as posted by resetLiveData, gives an empty category list rather
                // than null.
                createOrderCategoryListMutableLiveData.value = it?.toCreateOrderCategoryList()?: emptyList()
                apiDiscountTypeListMutableLiveData.value = it?.discounts
                // Picks the first link whose type is NUTRITION_INFO, or null when none matches.
                nutritionFactsMutableLiveData.value = it?.links?.firstOrNull { link -> link.type == NUTRITION_INFO }
                menuDynamicContentMutableLiveData.value = it?.content
            }
            orderHistoryLiveData.observeForever {
                // A null history, set after a failed refresh or cleared cache, counts as empty and
                // flips isOrderHistoryListEmpty to true.
                val list = it?.toListOfOrderHistory() ?: emptyList()
                isOrderHistoryListEmpty = list.isEmpty()
                orderHistoryListMutableLiveData.value = list
            }
        }

        // Passes the module's theme-park flag to Cart once, when the object is first initialized.
        cart.setThemePark(CommerceModule.isThemePark)
    }

    fun isNetworkAvailable(): Boolean = CommerceModule.isNetworkAvailable

    /**
     * Posts a copy with selection state reset, so the change shows up asynchronously; does nothing
     * when no list exists yet.
     */
    fun resetStateForCreateOrderCategoryList() {
        createOrderCategoryListLiveData.value?.let {
            createOrderCategoryListMutableLiveData.postValue(it.copyWithStateReset())
        }
    }

    /**
     * Rebuilds the list from the current menu, dropping all selection and modifier state; gives
     * null if no menu is loaded.
     */
    fun resetHard() {
        createOrderCategoryListMutableLiveData.value = menuLiveData.value?.toCreateOrderCategoryList()
    }

    private fun initFields(venueId: String) {
        // Posting null clears the previous venue's menu and, through the init observer, the
        // derived LiveData.
        resetLiveData()
        val moduleConfig = CommerceModule.moduleConfig
        // A language tag such as "en-US" is handed to the client and, when enabled, to
        // BrainTreeRepository.
        val locale = Locale.getDefault().toLanguageTag()
        CommerceModule.venueId = venueId
        client = CommerceRetrofitClient(moduleConfig.baseModuleConfig.baseUrl, venueId, locale)
        if(moduleConfig.isBrainTreeEnabled) {
            BrainTreeRepository.initFields(venueId, locale)
        }
    }

    /**
     * Clears the in-memory menu and PoiMenuRepository before rebuilding the client, so no cached
     * menu from the old venue can be returned.
     */
    fun onVenueChanged(venueId: String) {
        clearData()
        this.initFields(venueId)
    }

    private fun clearData(){
        menuData = null
        PoiMenuRepository.clear()
    }

    private fun resetLiveData() {
        // postValue lets this run from any thread; the null reaches observers on the next
        // main-thread pass.
        menuMutableLiveData.postValue(null)
    }

    //All menu section
    suspend fun getMenuByMenuIdAndPlace(venueId: String, placeId: String, menuId: String) : ApiMenuDetails {
        // Runs on the Default dispatcher and chooses network or cache by the stored fetch time: a
        // menu fetched at T is read from cache up to T+6h and refetched after. With no stored time
        // the default 0 always forces a fetch. A failed fetch throws and does not fall back to the
        // cache.
        return withContext(Dispatchers.Default) {
            val networkDataTime = getFetchTimeMenu(venueId, placeId, menuId)
            val shouldFetch = networkDataTime + SIX_HOURS_MILLIS < System.currentTimeMillis()
            if (shouldFetch) {
                fetchMenuByMenuId(venueId, placeId, menuId)
            } else {
                readMenuCache(venueId, placeId, menuId)
            }
        }
    }

    /**
     * Same six-hour rule as getMenuByMenuIdAndPlace, without loading anything, so callers can
     * decide whether to show loading.
     */
    internal suspend fun needFetchMenuData(venueId: String, placeId: String, menuId: String) : Boolean{
        val networkDataTime = getFetchTimeMenu(venueId, placeId, menuId)
        return networkDataTime + SIX_HOURS_MILLIS < System.currentTimeMillis()
    }

    /**
     * Key combines the three ids, for example "v1_p2_m3_menu_fetch_time" for venue v1, place p2
     * and menu m3.
     */
    private suspend fun getFetchTimeMenu(venueId: String, placeId: String, menuId: String) =
        sharedPreferencesCoroutine.getLong("$venueId" + "_" + "$placeId" + "_" + "$menuId" + "_menu_fetch_time", 0)

    private suspend fun saveFetchTimeMenu(time: Long, venueId: String, placeId: String, menuId: String) {
        sharedPreferencesCoroutine.putLong("$venueId" + "_" + "$placeId" + "_" + "$menuId" + "_menu_fetch_time", time)
    }

    internal suspend fun fetchMenuByMenuId(venueId: String, placeId: String, menuId: String): ApiMenuDetails {
        val response: Response<ApiMenuDetails> = client.getMenuByMenuIdAndPlaceId(venueId, placeId, menuId)
        // A successful response whose body or product list is null is treated as a failure and
        // throws.
        if (response.isSuccessful) {
            return response.body()?.takeIf { it.products != null }?.also { menu ->
                storeMenuCache(menu, placeId, menuId)
                this.menuData = Pair(menuId, menu)
                // The fetch time is saved after both caches are written, so a failure earlier in
                // this block leaves the old time and the next call fetches again.
                saveFetchTimeMenu(System.currentTimeMillis(), venueId, placeId, menuId)
            } ?: throw Exception("Got nothing from network")
        } else {
            throw Exception("response is not successful ${response.code()}")
        }
    }

    internal suspend fun readMenuCache(venueId: String, placeId: String, menuId: String): ApiMenuDetails {
        // Memory hit when the stored pair has the same menu id; otherwise the disk cache is read
        // and cast, which throws if it holds no ApiMenuDetails. Either result is written back to
        // memory.
        val cache = MenuCache(CommerceModule.application, venueId, placeId, menuId)
        val menuData = menuData
        return if (menuData != null && menuData.first == menuId) {
            menuData.second
        } else {
            cache.getData() as ApiMenuDetails
        }.also { this.menuData = Pair(menuId, it) }
    }

    suspend fun createOrder(apiCreateOrder: ApiCreateOrder): ApiCreateOrderResponse? {
        val response = client.createOrder(apiCreateOrder)

        // On success the body, even if null, is stored on Cart as the current order response.
        return if(response.isSuccessful) {
            val createOrderResponse = response.body()
            Cart.setOrderResponse(createOrderResponse)
            createOrderResponse
        } else {
            // 422 throws so callers can react to it; any other failure is logged and gives null.
            if(response.code() == ERROR_CODE_422) throw ErrorCode422Exception()
            val error = response.errorBody()?.string()
          Log.e(TAG,"error: ${error ?: response.message()}")
            null
        }
    }

    suspend fun updateOrder(apiCreateOrder: ApiCreateOrder, orderId: String): ApiCreateOrderResponse? {
        val response = client.updateOrder(apiCreateOrder, orderId)
        // Unlike createOrder, every failure, 422 included, gives null here.
        return if (response.isSuccessful) {
            val updateOrderResponse = response.body()
            Cart.setOrderResponse(updateOrderResponse)
            updateOrderResponse
        } else {
            null
        }
    }

    suspend fun getOrderDiscounts(barcodeBody: String, orderId: String): ApiOrderDiscountResponse? {
        val response = client.getOrderDiscounts(barcodeBody, orderId)
        // Any non-success response gives null; the body is returned as is.
        return if (response.isSuccessful) response.body() else null
    }

    fun submitAndCheckInOrderTask(submittedOrder: ApiSubmitAndCheckin, orderId: String) : Task<ApiSubmitAndCheckinResponse> {
        // Wraps the suspend call in a Task for callers that do not use coroutines; the work runs
        // on GlobalScope's default dispatcher and the result is delivered on Main.
        val completionSource = TaskCompletionSource<ApiSubmitAndCheckinResponse>()
        GlobalScope.launch {
            try {
                val response: ApiSubmitAndCheckinResponse = submitAndCheckInOrder(submittedOrder, orderId)

                withContext(Dispatchers.Main) {
                    completionSource.setResult(response)
                }
            } catch (exception422: ErrorCode422Exception) {
                // Either catch branch fails the task with the thrown exception, so a 422 reaches
                // the caller as ErrorCode422Exception.
                completionSource.setException(exception422)
            } catch (exception: Exception) {
                completionSource.trySetException(exception)
            }
        }

        return completionSource.task
    }

    suspend fun submitAndCheckInOrder(submittedOrder: ApiSubmitAndCheckin, orderId: String) : ApiSubmitAndCheckinResponse {
        val response : Response<ApiSubmitAndCheckinResponse> = client.submitAndCheckinOrder(submittedOrder, orderId)
        if(response.isSuccessful.not()) {
            if(response.code() == ERROR_CODE_422) throw ErrorCode422Exception()
            else throw Exception("Response is not successful")
        }

        val apiSubmitAndCheckinResponse = response.body()?:throw Exception("Got nothing from network")

        // The history refresh registers observeForever and sets LiveData values, both of which
        // need the main thread.
        withContext(Dispatchers.Main) {
            updateOrderHistoryCache()
        }

        return apiSubmitAndCheckinResponse
    }

    /**
     * Only submits; unlike submitAndCheckInOrder it does not refresh order history afterwards.
     */
    suspend fun submitOrder(submittedOrder: ApiSubmitAndCheckin, orderId: String) : ApiSubmitAndCheckinResponse {
        return withContext(Dispatchers.IO) {
            val response = client.submitOrder(submittedOrder, orderId)
            if (response.isSuccessful.not()) {
                if (response.code() == ERROR_CODE_422) throw ErrorCode422Exception()
                else throw Exception("Response is not successful")
            }
            response.body() ?: throw Exception("Got nothing from network")
        }
    }

    /**
     * Same error mapping as submitOrder: 422 gives ErrorCode422Exception, other failures and empty
     * bodies give a plain Exception.
     */
    suspend fun checkinOrder(checkinOrder: ApiCheckinOrder, orderId: String) : ApiSubmitAndCheckinResponse {
        return withContext(Dispatchers.IO) {
            val response = client.checkinOrder(checkinOrder, orderId)
            if (response.isSuccessful.not()) {
                if (response.code() == ERROR_CODE_422) throw ErrorCode422Exception()
                else throw Exception("Response is not successful")
            }
            response.body() ?: throw Exception("Got nothing from network")
        }
    }

    private fun storeMenuCache(data: ApiMenuDetails, placeId: String, menuId: String) {
        // The disk cache is keyed by CommerceModule.venueId, which initFields keeps equal to the
        // current venue.
        val cache = MenuCache(CommerceModule.application, CommerceModule.venueId, placeId, menuId)
        cache.storeData(data)
    }

    /**
     * Scans every category; when a product id appears in several categories the last match wins.
     * The returned LiveData stays empty if nothing matches, and setting its value needs the main
     * thread.
     */
    fun findCreateOrderProductData(productId: String): LiveData<CreateOrderProductData> {
        val createOrderProductListMutableLiveData = MutableLiveData<CreateOrderProductData>()
        createOrderCategoryListLiveData.value?.forEach {
            it.createOrderProductDataList.forEach { data ->
                if (data.id == productId) {
                    createOrderProductListMutableLiveData.value = data
                }
            }
        }
        return createOrderProductListMutableLiveData
    }

    /**
     * Returns the first product across all categories whose id equals productId, or null when no
     * category list exists.
     */
    fun findBundleProductData(productId: String?): CreateOrderProductData? {
        createOrderCategoryListLiveData.value ?: return null
        val allProductDataList = arrayListOf<CreateOrderProductData>()
        createOrderCategoryListLiveData.value?.forEach {
            allProductDataList.addAll(it.createOrderProductDataList)
        }
        return allProductDataList.find { it.id == productId }
    }

    fun createOrderProductDataSelected(createOrderProductData: CreateOrderProductData) {
        // Toggles selection on a copy and swaps it into the list, so observers get a new list
        // instead of a mutated one.
        val createOrderProductDataCopy = createOrderProductData.copy(isSelected = !createOrderProductData.isSelected)
        updateProductOrderDataLiveData(createOrderProductDataCopy)
    }

    fun createOrderProductDataOptionsModified(createOrderProductData: CreateOrderProductData) {
        // Reassigns the same list to make observers fire again after options were changed inside
        // its product objects.
        createOrderCategoryListMutableLiveData.value = createOrderCategoryListLiveData.value
    }

    fun updateProductOrderDataLiveData(createOrderProductDataCopy: CreateOrderProductData) {
        createOrderCategoryListLiveData.value?.let { list ->
            val listCopy = list.toMutableList()
            list.forEachIndexed { index, category ->
                val updatedCreateOrderProductData = category.createOrderProductDataList.toMutableList()
                // Matching needs both id and categoryId, so a product listed in two categories is
                // replaced only in the category it came from.
                val updatedIndex = updatedCreateOrderProductData.indexOfFirst { it.id == createOrderProductDataCopy.id && it.categoryId == createOrderProductDataCopy.categoryId }
                if (updatedIndex != -1) {
                    updatedCreateOrderProductData.removeAt(updatedIndex)
                    updatedCreateOrderProductData.add(updatedIndex, createOrderProductDataCopy)
                    val newCategory = list[index].copy(createOrderProductDataList = updatedCreateOrderProductData.toList())
                    listCopy.removeAt(index)
                    listCopy.add(index, newCategory)
                }
            }
            // A fresh list instance is set so observers see a new value; the .value setter needs
            // the main thread.
            createOrderCategoryListMutableLiveData.value = listCopy.toList()
        }
    }

    /*
    * Usable when we want a background thread.
    */
    private fun executeInBackgroundThread(runnable : Runnable) {
        // Runs the work on AsyncTask's shared thread pool.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(runnable)
    }

    //Builds the menu categories with their products and bundles
    private fun ApiMenuDetails.toCreateOrderCategoryList(): List<CreateOrderCategory> {
        // Products become CreateOrderProductData, and categories then pick them and bundles by id,
        // each pick copied with its categoryId and deep-copied modifiers or product groups so
        // state edited in one category does not leak into another. Categories left with no
        // products or bundles are dropped.
        val createOrderCategoryList = mutableListOf<CreateOrderCategory>()
        // One formatter for the whole menu; its currency follows the last product that had one, so
        // a product without a currency is priced in the previous product's currency or the locale
        // default.
        val format = NumberFormat.getCurrencyInstance(Locale.getDefault())
        val createOrderProductDataList: List<CreateOrderProductData>? = this@toCreateOrderCategoryList.products?.map {

            // Evaluated once per product, but always reads the first product, so CART_CURRENCY
            // ends up as that product's currency code.
            if (this.products?.firstOrNull()?.currency != null) {
                val currency = Currency.getInstance(this.products!!.first().currency!!)
                CART_CURRENCY = currency.currencyCode

                BrainTreeRepository.CART_CURRENCY = CART_CURRENCY
            }

            it.currency?.let { currencyCode ->
                format.currency = Currency.getInstance(currencyCode)
            }
            val modifiers = it.modifierGroups.orEmpty()
            // Groups with a minimum above zero become required sections and the rest become
            // customize sections; min 1 goes to required, min 0 or null goes to customize.
            val (required, customize) = modifiers.partition { group -> (group.min ?: 0) > 0 }
            CreateOrderProductData(
                id = it.id,
                title = it.displayName ?: "",
                description = it.content?.description ?: "",
                requiredModifiers = required.map { group -> group.toRequiredModifierSection() },
                displayPrice = formatCurrency(it.price, format.currency.currencyCode, Locale.getDefault()),
                price = it.price ?: 0.0,
                imageUrl = it.images?.getIconActiveImage()?.src ?: "",
                currency = it.currency ?: "",
                apiProductDetails = it,
                quantity = 1,
                maxQuantity = it.maxQuantity ?: 0,
                customizeItems = customize.map { group -> group.toCustomizeSection() }
            )
        }

        // If two products share an id, the later one replaces the earlier one in this map.
        val menuIdProductDataListMap = createOrderProductDataList?.associateBy { it.id }
        val bundlesMap = getBundleProductMap(bundles)

        this.categories?.forEach { categoryApi ->
            val productDataList = ArrayList<CreateOrderProductData>()
            categoryApi.products?.forEach { productId ->
                menuIdProductDataListMap?.get(productId)?.let {
                    val hardCopyRequiredModifiersList = it.requiredModifiers.map { requiredModifier -> requiredModifier.copy() }
                    val productCopy = it.copy(requiredModifiers = hardCopyRequiredModifiersList, categoryId = categoryApi.id)
                    productDataList.add(productCopy)
                }
            }
            categoryApi.bundles?.forEach { bundleId ->
                bundlesMap[bundleId]?.let {
                    val productGroups = it.productGroups?.map { it1 -> it1.hardCopy() }
                    val createOrderProductData = it.copy(categoryId = categoryApi.id, productGroups = productGroups)
                    productDataList.add(createOrderProductData)
                }
            }
            val category = CreateOrderCategory(
                id = categoryApi.id,
                label = categoryApi.displayName ?: "null",
                createOrderProductDataList = productDataList
            )
            if (productDataList.isNotEmpty()) {
                createOrderCategoryList.add(category)
            }
        }
        return createOrderCategoryList
    }

    private fun getBundleProductMap(bundles: List<ApiMenuBundles>?): Map<String, CreateOrderProductData> {
        // Builds each bundle as a CreateOrderProductData holding product groups; bundle products
        // use displayUpsellPrice when present and otherwise format upsellPrice. The formatter is
        // shared across all bundles, so a bundle's own price uses the currency last set by its own
        // products or by an earlier bundle.
        val format = NumberFormat.getCurrencyInstance(Locale.getDefault())
        return mutableMapOf<String, CreateOrderProductData>().apply {
            bundles?.forEach { bundle ->
                val productGroupList = ArrayList<BundleProductGroup>()
                bundle.productGroups?.forEach { productGroup ->
                    val productList = ArrayList<CreateOrderProductData>()
                    productGroup.products?.forEach { bundleProduct ->
                        bundleProduct.currency?.let { currencyCode ->
                            format.currency = Currency.getInstance(currencyCode)
                        }
                        val modifiers = bundleProduct.modifierGroups.orEmpty()
                        val (required, customize) = modifiers.partition { group -> (group.min ?: 0) > 0 }

                        val priceValue = bundleProduct.upsellPrice
                        // The server-provided display string wins; formatCurrency gives "--" when
                        // upsellPrice is null.
                        val price = bundleProduct.displayUpsellPrice
                            ?: formatCurrency(priceValue, format.currency?.currencyCode, Locale.getDefault())

                        val createOrderProductData = CreateOrderProductData(
                            id = bundleProduct.id,
                            title = bundleProduct.displayName ?: "",
                            description = bundleProduct.content?.description ?: "",
                            requiredModifiers = required.map { group -> group.toRequiredModifierSection() },
                            displayPrice = price,
                            price = priceValue ?: 0.0,
                            imageUrl = bundleProduct.images?.getIconActiveImage()?.src ?: "",
                            currency = bundleProduct.currency ?: "",
                            quantity = 1,
                            maxQuantity = 0,
                            isSelected = false,
                            isCurrentBundleProduct = false,
                            customizeItems = customize.map { group -> group.toCustomizeSection() },
                            isBundleGroupProduct = true
                        )

                        productList.add(createOrderProductData)
                    }
                    val productGroup = BundleProductGroup(
                        id = productGroup.id,
                        displayName = productGroup.displayName ?: "",
                        max = productGroup.max ?: 1,
                        products = productList
                    )
                    productGroupList.add(productGroup)
                }
                val priceValue = bundle.price
                // Formatted with the formatter's current currency, which bundle.currency does not
                // change.
                val price = formatCurrency(priceValue, format.currency?.currencyCode,
                    Locale.getDefault())

                val createOrderProductData = CreateOrderProductData(
                    id = bundle.id,
                    title = bundle.displayName,
                    description = bundle.content?.description ?: "",
                    displayPrice = price,
                    price = priceValue ?: 0.0,
                    imageUrl = bundle.images?.getIconActiveImage()?.src ?: "",
                    currency = bundle.currency ?: "",
                    quantity = 1,
                    maxQuantity = bundle.maxQuantity ?: 0,
                    productGroups = productGroupList,
                    isCurrentBundleProduct = true
                )

                val id = bundle.id
                put(id, createOrderProductData)
            }
        }
    }

    fun formatCurrency(value: Double?, isoCurrencyCode: String?, locale: Locale = Locale.getDefault()): String {
        // Examples: null gives "--"; 4.5 with "USD" in Locale.US gives "$4.50"; 4.5 with a null
        // code gives "4.5". An unknown currency code makes Currency.getInstance throw
        // IllegalArgumentException.
        return if (value == null) {
            "--"
        } else if (isoCurrencyCode != null) {
            val currency = Currency.getInstance(isoCurrencyCode)
            val currencyInstance: NumberFormat = NumberFormat.getCurrencyInstance(locale)
            currencyInstance.currency = currency
            currencyInstance.format(value)
        } else {
            "${value}"
        }
    }

    suspend fun setOrderId(orderId: String) = sharedPreferencesCoroutine.putString(KEY_ORDER_ID, orderId)

    suspend fun getOrderId(): String? = sharedPreferencesCoroutine.getString(KEY_ORDER_ID)

    suspend fun setDisplayOrderId(displayOrderId: String) = sharedPreferencesCoroutine.putString(KEY_DISPLAY_ORDER_ID, displayOrderId)

    suspend fun getDisplayOrderId(): String? = sharedPreferencesCoroutine.getString(KEY_DISPLAY_ORDER_ID)

    suspend fun setOrderIsPending(isPending: Boolean) {
        // The current time is recorded on every call, including when the order is marked not
        // pending.
        sharedPreferencesCoroutine.putLong(KEY_PENDING_ORDER_DATE_STORED, System.currentTimeMillis())
        sharedPreferencesCoroutine.putBoolean(KEY_IS_PENDING_ORDER_ID, isPending)
    }

    suspend fun isOrderIsPending(): Boolean = sharedPreferencesCoroutine.getBoolean(KEY_IS_PENDING_ORDER_ID)

    suspend fun getPendingOrderDateStored(): Date? {
        val longValue = sharedPreferencesCoroutine.getLong(KEY_PENDING_ORDER_DATE_STORED)
        // A stored 0 is read as no date and returns null.
        return if(longValue == 0L) null else Date(longValue)
    }

    suspend fun setOrderReadyPickUp(isReadyForPickUp: Boolean) = sharedPreferencesCoroutine.putBoolean(KEY_IS_ORDER_READY_FOR_PICKUP, isReadyForPickUp)

    suspend fun isOrderReadyPickUp(): Boolean = sharedPreferencesCoroutine.getBoolean(KEY_IS_ORDER_READY_FOR_PICKUP)

    suspend fun getRemainingMillisecondsOrdeReadyForPickUpTime(): Long {
        val longValue = sharedPreferencesCoroutine.getLong(KEY_PICK_UP_ORDER_DATE_STORED)
        // Counts down ten minutes from the stored pickup time: stored at T and read at T+4min
        // gives 6 minutes in milliseconds; after T+10min the result is negative.
        return (longValue + TEN_MINUTES_MILLIS) - System.currentTimeMillis()
    }

    private suspend fun clearAllOrderHomeSharedPreferences() {
        sharedPreferencesCoroutine.remove(KEY_ORDER_ID)
        sharedPreferencesCoroutine.remove(KEY_DISPLAY_ORDER_ID)
        sharedPreferencesCoroutine.remove(KEY_IS_PENDING_ORDER_ID)
        sharedPreferencesCoroutine.remove(KEY_IS_ORDER_READY_FOR_PICKUP)
        sharedPreferencesCoroutine.remove(KEY_PICK_UP_ORDER_DATE_STORED)
        sharedPreferencesCoroutine.remove(KEY_POI_ID_WHERE_ORDER_WAS_MADE)
        sharedPreferencesCoroutine.remove(KEY_POI_NAME_WHERE_ORDER_WAS_MADE)
        sharedPreferencesCoroutine.remove(SharedPreferencesKeys.KEY_ORDER_READY_TIME_IN_MILLI)
    }

    fun startHomeBannerTimer(milli: Long = TEN_MINUTES_MILLIS) {
        // Cancels any running countdown so only the latest start clears the banner.
        homeBannerTimer?.let { timer ->
            if(timer.isActive) timer.cancel()
        }

        // Runs on GlobalScope, so it outlives screens but not the process; once the delay ends,
        // the dismiss event is posted and order preferences are cleared.
        homeBannerTimer = GlobalScope.launch {
            delay(milli)
            clearOrderCompleteHomeBannerData()
        }
    }

    suspend fun clearOrderCompleteHomeBannerData() {
        // The dismiss event is posted before the preferences are removed, so observers may still
        // read the old values.
        dismissOrderCompleteMutableLiveData.postValue(Event(true))
        clearAllOrderHomeSharedPreferences()
    }

    fun purchaseSuccess(currency: String, billableAmountInCart: Double) = CommerceModule.purchaseSuccess(currency, billableAmountInCart)

    fun setLocationPermissions(onOff: Boolean) {
        locationPermissionOnOffMutableLiveData.postValue(Event(onOff))
    }

    fun startTrackerModule() = CommerceModule.startTrackerModule()

    /**
     * Posts asynchronously; the init observer then rebuilds the categories, discounts, nutrition
     * link and content from it.
     */
    fun refreshMenuLiveData(it: ApiMenuDetails?) = menuMutableLiveData.postValue(it)

    fun setPoiDisplayNameMenuSelected(poiNameMenuSelected: String) {
        this.poiNameMenuSelected = poiNameMenuSelected
    }

    fun getPoiNameMenuSelected() = poiNameMenuSelected

    suspend fun setPoiIdSelectedMenuOrdered() {
        // Copies the place currently selected, so it should be called after poiIdMenuSelected is
        // set for the order.
        poiIdSelectedMenuOrdered = poiIdMenuSelected
        sharedPreferencesCoroutine.putString(KEY_POI_ID_WHERE_ORDER_WAS_MADE, poiIdSelectedMenuOrdered)
    }

    suspend fun getPoiIdSelectedMenuOrdered(): String? = sharedPreferencesCoroutine.getString(KEY_POI_ID_WHERE_ORDER_WAS_MADE)

    suspend fun setPoiDisplayNameMenuOrdered() {
        // Same snapshot as setPoiIdSelectedMenuOrdered, taken from the name set by
        // setPoiDisplayNameMenuSelected.
        poiNameMenuOrdered = poiNameMenuSelected
        sharedPreferencesCoroutine.putString(KEY_POI_NAME_WHERE_ORDER_WAS_MADE, poiNameMenuOrdered)
    }

    suspend fun getPoiDisplayNameMenuOrdered(): String? {
        return sharedPreferencesCoroutine.getString(KEY_POI_NAME_WHERE_ORDER_WAS_MADE)
    }

    //Order Ready Timer
    private object SharedPreferencesKeys {
        /**
         * Kept apart from the other keys but removed by clearAllOrderHomeSharedPreferences too.
         */
        const val KEY_ORDER_READY_TIME_IN_MILLI = "KEY_ORDER_READY_TIME_IN_MILLI"
    }

    suspend fun saveOrderReadyTimeInMilli(timeInMill: Long) {
        // The same time goes under two keys: the pickup key drives
        // getRemainingMillisecondsOrdeReadyForPickUpTime and the other is returned by
        // getOrderReadyTimeInMilli.
        sharedPreferencesCoroutine.putLong(KEY_PICK_UP_ORDER_DATE_STORED, timeInMill)
        sharedPreferencesCoroutine.putLong(SharedPreferencesKeys.KEY_ORDER_READY_TIME_IN_MILLI, timeInMill)
    }

    suspend fun getOrderReadyTimeInMilli(): Long = sharedPreferencesCoroutine.getLong(SharedPreferencesKeys.KEY_ORDER_READY_TIME_IN_MILLI)


    //Order history -------
    fun getOrderHistory(): Task<List<ApiCreateOrderResponse>> {
        // Goes to the worker when the last recorded fetch is more than an hour old and reads the
        // disk cache otherwise; the time checked is the one written by saveFetchTimeOrderHistory.
        // Neither path sets orderHistoryLiveData.
        return if (needFetchOrderHistoryData()) {
            fetchOrderHistory()
        } else {
            readOrderHistoryCache()
        }
    }

    internal fun updateOrderHistoryCache() {
        // Always fetches, whatever the fetch time; a failure sets null, which the init observer
        // maps to an empty list.
        fetchOrderHistory(orderStatus = ApiOrderStatus.ALL)
            .addOnSuccessListener {
                setOrderHistoryData(it)
            }
            .addOnFailureListener { setOrderHistoryData(null) }
    }

    private fun clearOrderHistoryandBannerCache() {
        // The banner clear runs asynchronously while the rest runs now; removing the fetch time
        // makes the next getOrderHistory fetch. The .value assignment needs the main thread.
        GlobalScope.launch {
            clearOrderCompleteHomeBannerData()
        }

        orderHistoryCache.clearCache()
        orderHistoryListMutableLiveData.value = null
        sharedPreferences.edit().remove(FETCH_KEY_ORDER_HISTORY).apply()
    }

    private fun fetchOrderHistory(orderStatus: ApiOrderStatus = ApiOrderStatus.ALL): Task<List<ApiCreateOrderResponse>> {
        // Enqueues the worker and waits on its shared LiveData; must be called on the main thread
        // because of observeForever.
        val completionSource = TaskCompletionSource<List<ApiCreateOrderResponse>>()
        CommerceOrderHistoryWorker.enqueue(orderStatus, CommerceModule.application)
        val observableResult = CommerceOrderHistoryWorker.commerceOrderHistoryLiveData
        // Completes the task with the worker's first result and then stops observing
        val observer = object : Observer<Event<List<ApiCreateOrderResponse>>?> {
            override fun onChanged(event: Event<List<ApiCreateOrderResponse>>?) {
                // getContentIfNotHandled hands each result to one consumer only, and an unhandled
                // event already held by the LiveData is delivered as soon as the observer is
                // added.
                val value = event?.getContentIfNotHandled()
                if (value != null) {
                    completionSource.trySetResult(value)
                    observableResult.removeObserver(this)
                }
            }
        }
        observableResult.observeForever(observer)
        return completionSource.task
    }

    private fun needFetchOrderHistoryData(): Boolean {
        val networkDataTime = getFetchTimeOrderHistory()
        // Example: fetched at T, a call at T+30min reads the cache and one at T+61min fetches; the
        // default 0 always fetches.
        return networkDataTime + ONE_HOUR_MILLIS < System.currentTimeMillis()
    }

    private fun getFetchTimeOrderHistory() = sharedPreferences.getLong(FETCH_KEY_ORDER_HISTORY, 0)

    internal fun saveFetchTimeOrderHistory(time: Long) {
        sharedPreferences.edit().putLong(FETCH_KEY_ORDER_HISTORY, time).apply()
    }

    /**
     * The cached object is cast to the list type without a check.
     */
    private fun readOrderHistoryCache(): Task<List<ApiCreateOrderResponse>> = orderHistoryCache.getDataTask().continueWith { it.result as List<ApiCreateOrderResponse> }

    internal fun storeOrderHistoryCache(data : List<ApiCreateOrderResponse>) {
        // Disk writes go to the background pool so callers on the main thread are not blocked.
        executeInBackgroundThread(Runnable { orderHistoryCache.storeData(data) })
    }

    fun setOrderHistoryData(it: List<ApiCreateOrderResponse>?) {
        // Uses the .value setter, so it must be called on the main thread.
        orderHistoryMutableLiveData.value = it
    }

    fun clearAndRefreshOrderHistoryData() {
        clearOrderHistoryandBannerCache()
        // Clears first, so observers briefly see an empty history before the refetch result
        // arrives.
        updateOrderHistoryCache()
    }

    private fun clearHistoryData() {
        clearOrderHistoryandBannerCache()
    }

    fun onUserSignUp(){
        // Sign-up resets payment state and clears history without refetching, while sign-in clears
        // and refetches.
        if(CommerceModule.isBrainTreeEnabled) BrainTreeRepository.clear()
        if(CommerceModule.isAccessoPayEnabled) AccessoPaymentModule.reset()
        clearOrderHistoryandBannerCache()
    }

    fun onUserSignIn(){
        if(CommerceModule.isBrainTreeEnabled) BrainTreeRepository.clear()
        if(CommerceModule.isAccessoPayEnabled) AccessoPaymentModule.reset()
        clearAndRefreshOrderHistoryData()
    }

    fun onUserSignOut(){
        if(CommerceModule.isBrainTreeEnabled) BrainTreeRepository.clear()
        if(CommerceModule.isAccessoPayEnabled) AccessoPaymentModule.reset()
        clearHistoryData()
    }

    //Maps the order responses to order history entries; orders in other states are skipped
    private fun List<ApiCreateOrderResponse>.toListOfOrderHistory(): List<OrderHistory> =

        mutableListOf<OrderHistory>().apply {
            // Keeps only orders with a mapped status; others are skipped.
            for (index in this@toListOfOrderHistory.indices) {

                val createOrderResponse = this@toListOfOrderHistory[index]

                // The last dot-separated segment of placeId becomes poiId, for example "a.b.abc"
                // gives "abc"; a null placeId gives an empty string.
                val placeId = createOrderResponse.placeId?.split(".")

                val placeName = if (placeId == null || placeId.last().isEmpty()) "" else placeId.last()

                // True only for released orders more than ten minutes past their estimated prep
                // time.
                val inReadyForPickupTimeWindow =
                    createOrderResponse.orderStatus == ApiCreateOrderResponse.OrderStatus.RELEASED.toString() &&
                            createOrderResponse.estimatedPrepTime != null &&
                            Date().after(Date(createOrderResponse.estimatedPrepTime.time + TEN_MINUTES_MILLIS))

                // With prep time 12:00, a released order is CHECKED_IN at 12:05 and COMPLETED at
                // 12:11; a released order with no prep time is COMPLETED and a submitted one is
                // PENDING.
                val status: OrderHistory.OrderStatus? = when {
                    inReadyForPickupTimeWindow -> OrderHistory.OrderStatus.COMPLETED
                    createOrderResponse.orderStatus == ApiCreateOrderResponse.OrderStatus.RELEASED.toString() -> {
                        if (createOrderResponse.estimatedPrepTime != null) {
                            OrderHistory.OrderStatus.CHECKED_IN
                        } else {
                            OrderHistory.OrderStatus.COMPLETED
                        }
                    }

                    (createOrderResponse.orderStatus == ApiCreateOrderResponse.OrderStatus.SUBMITTED.toString()) -> OrderHistory.OrderStatus.PENDING

                    else -> null
                }

                status?.let {
                    // Falls back to a localized food-order label when the response has no place
                    // name.
                    val label =
                        createOrderResponse.placeName ?: CommerceModule.application.getString(R.string.order_history_food_order_label)

                    this.add(
                        OrderHistory(
                            orderId = createOrderResponse.orderId,
                            orderNumber = createOrderResponse.externalOrderId,
                            priceAmount = createOrderResponse.orderTotal,
                            currency = createOrderResponse.currency,
                            date = createOrderResponse.lastUpdated,
                            status = status,
                            menuLocation = label,
                            poiId = placeName,
                            prepTime = createOrderResponse.estimatedPrepTime
                        )
                    )
                }
            }
        }

    fun setOrderIdForCheckinScreen(orderId: String) {
        this.orderId = orderId
    }

    fun isInvalidDiscount(orderProblems: ApiOrderProblems?): Boolean {
        // True if any removed line item was dropped for one of the four discount reasons; null
        // problems or no reasons give false.
        orderProblems?.removedReasons?.forEach { pair ->
            when(pair.value){
                ApiRemovedLineItemReason.INVALID_DISCOUNT,
                ApiRemovedLineItemReason.INVALID_DISCOUNT_CODE,
                ApiRemovedLineItemReason.INVALID_DISCOUNT_REQUIREMENT,
                ApiRemovedLineItemReason.INVALID_DISCOUNT_LINE_ITEM -> return true
                else -> {}
            }
        }
        return false
    }

    /**
     * Stores the cart item to edit so getCreateOrderProductFromCart can hand it to the product
     * screen.
     */
    fun setCreateOrderProductData(cartUuidtoEdit: String, matchingProductToEdit: CreateOrderProductData?, matchingProductToEditQuantity: Int) {
        this.cartProductToEdit = matchingProductToEdit
        this.cartProductToEditQuantity = matchingProductToEditQuantity
        this.cartUuidtoEdit = cartUuidtoEdit
    }

    fun getCreateOrderProductFromCart(): LiveData<CreateOrderProductData> {
        val mutableLiveData = MutableLiveData<CreateOrderProductData>()
        // checkNotNull throws IllegalStateException if no product was stored through
        // setCreateOrderProductData.
        mutableLiveData.value = checkNotNull(cartProductToEdit)
        // Also swaps the edited product into the category list, replacing the menu's copy with the
        // cart's state.
        updateProductOrderDataLiveData(cartProductToEdit!!)
        return mutableLiveData
    }

    /**
     * Static for Java callers.
     */
    @JvmStatic
    fun setCommerceOrderingZones(id : String, detail: VenueDetail) {
        // Reuses the existing map when it is mutable, so zones accumulate across calls and a
        // repeated id replaces its earlier names.
        val zonesCache: MutableMap<String, List<String>> = (venueCommerceOrderingZonesMutableLiveData.value as? MutableMap<String, List<String>>) ?: mutableMapOf()
        // When the detail has no names the map is left unchanged but still reassigned, which
        // notifies observers again.
        detail.valueVenueDetail?.names?.apply { zonesCache[id] = this }
        venueCommerceOrderingZonesMutableLiveData.value = zonesCache
    }

    suspend fun getOrderWindowByPlaceId(venueId: String, placeId: String) : ApiOrderWindowResponse {
        // The result is posted to the order-window LiveData and also returned to the caller.
        return withContext(Dispatchers.Default) {
            val response = client.getOrderWindowByPlaceId(venueId, placeId)
            if (response.isSuccessful.not()) throw Exception("Response is not successful")
            val orderWindowResponse = response.body() ?: throw Exception("Got nothing from network")
            apiOrderWindowsResponseMutableLiveData.postValue(orderWindowResponse)
            orderWindowResponse
        }
    }
}
