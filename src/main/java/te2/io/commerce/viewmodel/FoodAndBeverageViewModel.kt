/*
 * Central state for the ordering flow. It exposes repository-backed menu data and many one-shot
 * Event streams that the activity and fragments observe to switch screens. Cart holds the order
 * lines and, once the order exists, the server order id; addProductToCart, createFoodAndBevOrder
 * and updateOrder keep the server order in step with it. Checkout reads Cart.orderId and
 * Cart.apiSum and submits the order, and on success orderPaymentSuccessful stores the order in the
 * repository and clears Cart. Check-in and pickup state are then read back from the repository
 * rather than from Cart, which is empty by then.
 */
package te2.io.commerce.viewmodel

import android.app.Activity
import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.renvodex.te2.core.customtab.ChromeCustomTabUtils
import com.renvodex.te2.core.livedata.Event
import com.renvodex.te2.core.model.FoodAndBevHomeBannerData
import com.renvodex.te2.core.model.User
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await
import te2.io.commerce.Cart
import te2.io.commerce.CommerceAnalytics
import te2.io.commerce.CommerceModule
import te2.io.commerce.CommerceRepository
import te2.io.commerce.R
import te2.io.commerce.exception.ErrorCode422Exception
import te2.io.commerce.foodandbeverage.model.CreateOrderCategory
import te2.io.commerce.foodandbeverage.model.CreateOrderProductData
import te2.io.commerce.foodandbeverage.model.CustomizeSection
import te2.io.commerce.foodandbeverage.model.CustomizedOption
import te2.io.commerce.foodandbeverage.model.DropOffZoneDataWrapper
import te2.io.commerce.foodandbeverage.model.OrderSuccessStatus
import te2.io.commerce.foodandbeverage.orderhistory.OrderHistoryItem
import te2.io.commerce.foodandbeverage.rest.ApiCheckinOrder
import te2.io.commerce.foodandbeverage.rest.ApiMenuContent
import te2.io.commerce.foodandbeverage.rest.ApiOrderWindowResponse
import te2.io.commerce.foodandbeverage.rest.ApiSubmitAndCheckin
import te2.io.commerce.foodandbeverage.rest.ApiSubmitAndCheckinResponse
import te2.io.commerce.foodandbeverage.rest.OrderWindowKey
import java.util.Date
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit

/**
 * The food and beverage screens' state, shared by FoodAndBevActivity and its fragments: the menu,
 * the item being customized, the cart's order on the server, checkout, check in and the order's
 * pickup state.
 */
class FoodAndBeverageViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * These feature flags are copied once, when the instance is built, so later changes in
     * CommerceModule are not seen by it.
     */
    val isThemePark: Boolean = CommerceModule.isThemePark
    val isBrainTreeEnabled: Boolean = CommerceModule.isBrainTreeEnabled
    val isAccessoPayEnabled: Boolean = CommerceModule.isAccessoPayEnabled
    val isFoodAndBeverageShowSalesTax: Boolean = CommerceModule.isFoodAndBeverageShowSalesTax
    val isFoodAndBeverageShowSubtotal: Boolean = CommerceModule.isFoodAndBeverageShowSubtotal

    /**
     * Plain flags the screens set and read; nothing in this class uses them.
     */
    var showingOrderPending = false
    var showingOrderComplete = false

    /** Set by isMultipleOrdersSupported(); false until it answers. */
    var multipleOrdersSupported = false
        private set

    // Menu
    val createOrderCategoryListLiveData: LiveData<List<CreateOrderCategory>> = CommerceRepository.createOrderCategoryListLiveData
    /**
     * Repository LiveData is exposed as it is, not copied, so menu and window reloads reach
     * observers directly.
     */
    val menuDynamicContentLiveData: LiveData<ApiMenuContent?> = CommerceRepository.menuDynamicContentLiveData
    val apiOrderWindowsResponseLiveData: LiveData<ApiOrderWindowResponse> = CommerceRepository.apiOrderWindowsResponseLiveData

    /**
     * Posted at most once, from init.
     */
    private val shouldDisplayEmptyMenuErrorMutable = MutableLiveData<Event<Boolean>>()
    val shouldDisplayEmptyMenuError: LiveData<Event<Boolean>> = shouldDisplayEmptyMenuErrorMutable

    /**
     * Carries Cart.itemCount after each add.
     */
    private val itemAddedToCartMutable = MutableLiveData<Event<Int>>()
    val itemAddedToCartLiveData: LiveData<Event<Int>> = itemAddedToCartMutable

    /**
     * The title and message strings for the empty-cart dialog, in that order.
     */
    private val noItemsAddedToOrderMutable = MutableLiveData<Event<Pair<String, String>>>()
    val noItemsAddedToOrderLiveData: LiveData<Event<Pair<String, String>>> = noItemsAddedToOrderMutable

    /**
     * The first value is the closed-hours text, null when the menu is open; the second is the item
     * the guest tapped.
     */
    private val menuClosedMutable = MutableLiveData<Event<Pair<String?, CreateOrderProductData>>>()
    val menuClosedLiveData: LiveData<Event<Pair<String?, CreateOrderProductData>>> = menuClosedMutable

    private val menuClosedCustomizeItemMutable = MutableLiveData<Event<String>>()
    val menuClosedCustomizeItemLiveData: LiveData<Event<String>> = menuClosedCustomizeItemMutable

    /**
     * Carries the bundle to update, and is posted only when the menu is open.
     */
    private val menuClosedCustomizeBundleItemMutable = MutableLiveData<Event<Pair<CreateOrderProductData, OrderHistoryItem>>>()
    val menuClosedCustomizeBundleItemLiveData: LiveData<Event<Pair<CreateOrderProductData, OrderHistoryItem>>> = menuClosedCustomizeBundleItemMutable

    private val isMultipleOrdersSupportedMutable = MutableLiveData<Boolean>()
    val isMultipleOrdersSupportedLiveData: LiveData<Boolean> = isMultipleOrdersSupportedMutable

    // Location verification
    private val locationServicesVerificationMessageMutable = MutableLiveData<String?>()
    val locationServicesVerificationMessageLiveData: LiveData<String?> = locationServicesVerificationMessageMutable
    /**
     * Posted when the banner is tapped and location permission is missing.
     */
    private val locationPersmissionsClickedMutable = MutableLiveData<Event<Unit>>()
    val locationPersmissionsClickedLiveData: LiveData<Event<Unit>> = locationPersmissionsClickedMutable
    private val locationServicesOffClickedMutable = MutableLiveData<Event<Unit>>()
    val locationServicesOffClickedLiveData: LiveData<Event<Unit>> = locationServicesOffClickedMutable
    /**
     * Posted when the banner is tapped with permission granted but the guest outside the venue.
     */
    private val locationServicesOutOfVenueMutable = MutableLiveData<Event<Unit>>()
    val locationServicesOutOfVenueLiveData: LiveData<Event<Unit>> = locationServicesOutOfVenueMutable

    // Customize item
    private var productToCustomize: CreateOrderProductData? = null
    private var isCustomizedItemModified = false
    /**
     * Holds the product loaded for the customize screen; the toggles change it in place, so
     * observers hold the same object.
     */
    private val createOrderProductSelectedMutable = MutableLiveData<CreateOrderProductData>()
    val createOrderProductSelectedLiveData: LiveData<CreateOrderProductData> = createOrderProductSelectedMutable
    private val modifiedCustomItemsInOrderMutable = MutableLiveData<Event<List<CustomizeSection>>>()
    val modifiedCustomItemsInOrderLiveData: LiveData<Event<List<CustomizeSection>>> = modifiedCustomItemsInOrderMutable
    /**
     * Carries the product's stored special request when it is loaded; typed changes go into the
     * product, not into this LiveData.
     */
    private val specialRequestMutable = MutableLiveData<String>()
    val specialRequestLiveData: LiveData<String> = specialRequestMutable

    // Screen changes asked of the activity
    private val continueToCartTappedMutable = MutableLiveData<Event<Unit>>()
    val continueToCartTapped: LiveData<Event<Unit>> = continueToCartTappedMutable
    private val continueToBillingTappedMutable = MutableLiveData<Event<Unit>>()
    val continueToBillingTapped: LiveData<Event<Unit>> = continueToBillingTappedMutable
    private val continueToApplyDiscountMutable = MutableLiveData<Event<Unit>>()
    val continueToApplyDiscount: LiveData<Event<Unit>> = continueToApplyDiscountMutable
    private val customizeItemTappedMutable = MutableLiveData<Event<String>>()
    val customizeItemTapped: LiveData<Event<String>> = customizeItemTappedMutable
    private val buildMealComboTappedMutable = MutableLiveData<Event<Unit>>()
    val buildMealComboTapped: LiveData<Event<Unit>> = buildMealComboTappedMutable
    private val customizeApplyToOrderTappedMutable = MutableLiveData<Event<Unit>>()
    val customizeApplyToOrderTapped: LiveData<Event<Unit>> = customizeApplyToOrderTappedMutable
    private val discardChangesMutable = MutableLiveData<Event<Unit>>()
    val discardChanges: LiveData<Event<Unit>> = discardChangesMutable
    private val hideFandBActivityToolbarMutable = MutableLiveData<Event<Boolean>>()
    val hideFandBActivityToolbarLiveData: LiveData<Event<Boolean>> = hideFandBActivityToolbarMutable
    private val openNutritionLinkMutable = MutableLiveData<Event<String>>()
    val openNutritionLinkLivaData: LiveData<Event<String>> = openNutritionLinkMutable

    // Order on the server
    private val foodAndBevOrderCreatedMutable = MutableLiveData<Event<Boolean>>()
    val foodAndBevOrderCreated: LiveData<Event<Boolean>> = foodAndBevOrderCreatedMutable
    /**
     * Internal and mutable: other code in the module may post 422 errors to it directly, unlike
     * the private streams.
     */
    internal val _foodAndBevErrorCode422 = MutableLiveData<Event<Unit>>()
    val foodAndBevErrorCode422: LiveData<Event<Unit>> = _foodAndBevErrorCode422
    private val ephemeralKeyErrorMutable = MutableLiveData<Event<Unit>>()
    val ephemeralKeyErrorLiveData: LiveData<Event<Unit>> = ephemeralKeyErrorMutable
    private val updateOrderStatusMutable = MutableLiveData<Event<OrderSuccessStatus>>()
    val updateOrderStatusLiveData: LiveData<Event<OrderSuccessStatus>> = updateOrderStatusMutable

    // Checkout
    val userInfoLiveData: LiveData<User?> = MutableLiveData<User?>().also { live ->
        viewModelScope.launch {
            live.value = try {
                CommerceRepository.userInfoTask.await()
            } catch (e: Exception) {
                null
            }
        }
    }
    /**
     * Internal and mutable, like the 422 stream, so code elsewhere in the module can post submit
     * failures to it.
     */
    internal val _submitOrderFailure = MutableLiveData<Event<Unit>>()
    val submitOrderFailure: LiveData<Event<Unit>> = _submitOrderFailure
    /**
     * Carries the internal order id once payment and submit have both succeeded.
     */
    private val billingSubmitOrderSuccessMutable = MutableLiveData<Event<String>>()
    val billingSubmitOrderSuccessLiveData: LiveData<Event<String>> = billingSubmitOrderSuccessMutable

    // Order complete and check in
    private val orderIdOrExternalIdMutable = MutableLiveData<Pair<String, String>>()
    val orderIdOrExternalIdLiveData: LiveData<Pair<String, String>> = orderIdOrExternalIdMutable
    private val checkinResponseMutable = MutableLiveData<ApiSubmitAndCheckinResponse?>()
    val checkinResponseLiveData: LiveData<ApiSubmitAndCheckinResponse?> = checkinResponseMutable
    /**
     * Minutes until pickup, never negative.
     */
    private val checkinResponseEstimatedTimeInMinutesMutable = MutableLiveData<Long>()
    val checkinResponseEstimatedTimeInMinutesLiveData: LiveData<Long> = checkinResponseEstimatedTimeInMinutesMutable
    private val poiMenuIdOrderedMutable = MutableLiveData<String>()
    val poiMenuIdOrderedLiveData: LiveData<String> = poiMenuIdOrderedMutable
    private val poiMenuNameOrderedMutable = MutableLiveData<String>()
    val poiMenuNameOrderedLiveData: LiveData<String> = poiMenuNameOrderedMutable
    /**
     * The first value is the stored order id, null unless the order is pending or ready; the
     * second is the ready flag.
     */
    private val foodAndBevOrderIdReadyForPickUpMutable = MutableLiveData<Pair<String?, Boolean?>>()
    val foodAndBevOrderIdReadyForPickUp: LiveData<Pair<String?, Boolean?>> = foodAndBevOrderIdReadyForPickUpMutable

    /** The amount of the order being paid, kept for the purchase report. */
    internal var billableAmountInCart: Double = 0.0

    init {
        // An empty menu cannot be ordered from: the activity shows the error and closes.
        val categories = CommerceRepository.createOrderCategoryListLiveData.value
        // A null list, meaning the menu is not loaded yet, shows nothing. Every category being
        // empty shows the error, and so does having no categories at all, because all() on an
        // empty list is true.
        if (categories != null && categories.all { it.createOrderProductDataList.isEmpty() }) {
            shouldDisplayEmptyMenuErrorMutable.value = Event(true)
        }
    }

    // Menu

    fun createOrderScreenDisplayed() = CommerceAnalytics.reportCreateOrderScreenDisplayed()

    fun reportItemSelectionScreenDisplayed() = CommerceAnalytics.reportItemSelectionScreenDisplayed()

    /**
     * The repository stores the selection; this class keeps no copy of it.
     */
    fun createOrderProductDataSelected(item: CreateOrderProductData) = CommerceRepository.createOrderProductDataSelected(item)

    fun createOrderProductOptionsModified(item: CreateOrderProductData) = CommerceRepository.createOrderProductDataOptionsModified(item)

    /**
     * The analytics report is sent before the screen switch is asked for.
     */
    fun customizeItemTapped(productId: String) {
        CommerceAnalytics.reportCustomizeItemTapped()
        customizeItemTappedMutable.value = Event(productId)
    }

    fun buildMealComboTapped() {
        buildMealComboTappedMutable.value = Event(Unit)
    }

    fun hideActivityToolbar() {
        hideFandBActivityToolbarMutable.value = Event(true)
    }

    fun openNutritionLink(link: String) {
        openNutritionLinkMutable.value = Event(link)
    }

    fun discardChanges() {
        // The flag is cleared first, so a later check for unsaved changes reports none.
        isCustomizedItemModified = false
        discardChangesMutable.value = Event(Unit)
    }

    /** Guests may not order again while an order of theirs is pending or ready. */
    fun isMultipleOrdersSupported() {
        // The field is written before the LiveData is posted, so observers that read
        // multipleOrdersSupported see the same value.
        viewModelScope.launch {
            multipleOrdersSupported = getMultipleOrdersSupported()
            isMultipleOrdersSupportedMutable.value = multipleOrdersSupported
        }
    }

    /**
     * Null when the menu's ordering window is open now, else the text that says when it opens.
     */
    private fun menuClosedText(): String? {
        // No window data yet counts as open.
        val window = CommerceRepository.apiOrderWindowsResponseLiveData.value ?: return null
        // Only an explicit ready == false means closed; null or true counts as open.
        if (window.ready != false) return null
        // Today's create-order windows in the venue's time zone, each written as begins - ends and
        // joined with commas, for example 11:00 - 14:00, 17:00 - 21:00. A missing time becomes an
        // empty string.
        val hours = window.getTodayOrderWindow(OrderWindowKey.CREATE_ORDER, CommerceModule.currentVenueTimeZone)
            .joinToString(", ") { "${it.begins.orEmpty()} - ${it.ends.orEmpty()}" }
        // No windows today gives the closed-all-day text; otherwise the hours are put into the
        // closed-hours text.
        return if (hours.isEmpty()) getApplication<Application>().getString(R.string.food_and_bev_menu_closed_all_day)
        else getApplication<Application>().getString(R.string.food_and_bev_menu_closed_hours, hours)
    }

    fun checkIsMenuHoursOpen(item: CreateOrderProductData) {
        // Always posted; observers tell open from closed by whether the text is null.
        menuClosedMutable.value = Event(Pair(menuClosedText(), item))
    }

    fun checkIsMenuHoursOpenFromCustomizeItem() {
        // Here an open menu is sent as an empty string, not null.
        menuClosedCustomizeItemMutable.value = Event(menuClosedText().orEmpty())
    }

    fun checkIsMenuHoursOpenFromUpdateBundle(bundlePair: Pair<CreateOrderProductData, OrderHistoryItem>) {
        val closedText = menuClosedText()
        // When open, the bundle goes on to be updated; when closed, the text goes to the
        // customize-item stream instead.
        if (closedText == null) menuClosedCustomizeBundleItemMutable.value = Event(bundlePair)
        else menuClosedCustomizeItemMutable.value = Event(closedText)
    }

    /**
     * Adds the item (a product with its count, or a built bundle) to the cart and, when the order
     * already exists on the server, updates it there. True once the item is in the cart.
     */
    fun addProductToCart(item: CreateOrderProductData, isComingFromCart: Boolean): Boolean {
        // A bundle goes in as one unit, and any other product goes in with its own quantity.
        if (item.isBundle) Cart.addBundleToCart(item) else Cart.addToCart(item, item.quantity)
        // Only adds from the menu reset the menu's selections; edits from the cart leave them as
        // they are.
        if (!isComingFromCart) CommerceRepository.resetStateForCreateOrderCategoryList()
        itemAddedToCartMutable.value = Event(Cart.itemCount)
        // Before the server order exists, the add stays in Cart until createFoodAndBevOrder sends
        // it.
        if (Cart.orderId != null) updateOrder()
        // Always true: a failed server update is reported later, on updateOrderStatusLiveData.
        return true
    }

    /** "View order": creates the cart's order on the server, or updates it when it exists. */
    fun createFoodAndBevOrder() {
        // An empty cart never reaches the server; the dialog texts are posted instead.
        if (Cart.isEmpty()) {
            val context = getApplication<Application>()
            noItemsAddedToOrderMutable.value = Event(Pair(context.getString(R.string.message_problem_empty_cart_title),
                context.getString(R.string.message_problem_empty_cart)))
            return
        }
        viewModelScope.launch {
            try {
                val request = Cart.createOrderData(null, CommerceModule.venueId)
                val orderId = Cart.orderId
                // The first view creates the order, and later views send the full cart as an
                // update to the same id.
                val response = if (orderId == null) CommerceRepository.createOrder(request)
                else CommerceRepository.updateOrder(request, orderId)
                // A null response posts false, the same as an exception.
                foodAndBevOrderCreatedMutable.value = Event(response != null)
            } catch (e: ErrorCode422Exception) {
                // A 422 gets its own stream and posts no created event.
                _foodAndBevErrorCode422.value = Event(Unit)
            } catch (e: Exception) {
                // Coroutine cancellation throws this type; it is not recorded, though it still
                // posts false.
                if (e !is CancellationException) FirebaseCrashlytics.getInstance().recordException(e)
                foodAndBevOrderCreatedMutable.value = Event(false)
            }
        }
    }

    private fun updateOrder() {
        // Quietly skipped when no server order exists.
        val orderId = Cart.orderId ?: return
        viewModelScope.launch {
            try {
                val response = CommerceRepository.updateOrder(Cart.createOrderData(null, CommerceModule.venueId), orderId)
                // Success carries the server's new discounts and display totals; a null response
                // posts a failed status with no amounts.
                updateOrderStatusMutable.value = Event(OrderSuccessStatus(
                    response != null, response?.discounts, response?.displayOrderSubtotal,
                    response?.displayOrderTax, response?.displayOrderTotal))
            } catch (e: Exception) {
                // A 422 posts both the 422 event and a failed status, unlike
                // createFoodAndBevOrder, which posts only the 422 event.
                if (e is ErrorCode422Exception) _foodAndBevErrorCode422.value = Event(Unit)
                updateOrderStatusMutable.value = Event(OrderSuccessStatus(false))
            }
        }
    }

    fun continueToCartTapped() {
        continueToCartTappedMutable.value = Event(Unit)
    }

    fun continueToBillingTapped() {
        CommerceAnalytics.reportContinueToBillingTapped()
        continueToBillingTappedMutable.value = Event(Unit)
    }

    fun continueToApplyDiscount() {
        continueToApplyDiscountMutable.value = Event(Unit)
    }

    fun seasonPassholderDiscountTapped() = CommerceAnalytics.reportSeasonPassholderDiscountTapped()

    // Customize item

    /** The menu's product, or the cart's version of it when the item is edited from the cart. */
    fun getCustomItemsProductData(productId: String, isComingFromCart: Boolean) {
        // When editing from the cart, the repository's current cart product is used and productId
        // is not read.
        val product = if (isComingFromCart) CommerceRepository.getCreateOrderProductFromCart().value
        else CommerceRepository.findCreateOrderProductData(productId).value
        // Nothing is posted when no product is found, so the previous state stays.
        product ?: return
        productToCustomize = product
        // Loading resets the flag, so only changes made after this load count as modifications.
        isCustomizedItemModified = false
        createOrderProductSelectedMutable.value = product
        modifiedCustomItemsInOrderMutable.value = Event(product.customizeItems)
        specialRequestMutable.value = product.specialRequest
    }

    fun modifyPossibleCustomizedItemToOrder(customizedOption: CustomizedOption) {
        // Flips the option in place on the loaded product. Any tap marks the item modified, even
        // one that is tapped back later.
        customizedOption.checked = !customizedOption.checked
        isCustomizedItemModified = true
    }

    fun modifySpecialRequestToOrder(specialRequest: String) {
        val product = productToCustomize ?: return
        // Only an actual change of text marks the item modified.
        if (product.specialRequest != specialRequest) {
            product.specialRequest = specialRequest
            isCustomizedItemModified = true
        }
    }

    fun isCustomizedItemListModified(): Boolean = isCustomizedItemModified

    /** "Add to order" on the customize screen: the customized product goes into the cart. */
    fun customizeApplyToOrderTapped(productId: String, isComingFromCart: Boolean) {
        // A missing product, or one whose id does not match, does nothing and posts no event.
        val product = productToCustomize?.takeIf { it.id == productId } ?: return
        addProductToCart(product, isComingFromCart)
        isCustomizedItemModified = false
        CommerceAnalytics.reportCustomizeApplyToOrderTapped()
        customizeApplyToOrderTappedMutable.value = Event(Unit)
    }

    /** "Update order" on a bundle edited from the cart: its new version replaces it. */
    fun customizeApplyToOrderTappedBundle(bundlePair: Pair<CreateOrderProductData, OrderHistoryItem>) {
        // Always added as if coming from the cart, so the menu selections are kept.
        addProductToCart(bundlePair.first, true)
        CommerceAnalytics.reportCustomizeApplyToOrderTapped()
        customizeApplyToOrderTappedMutable.value = Event(Unit)
    }

    // Location verification

    private fun locationVerificationMessage(): String? {
        // With the feature off there is no message and no check.
        if (!CommerceModule.isFoodAndBeverageLocationVerificationEnabled) return null
        val context = getApplication<Application>()
        return when {
            // Permission is checked before presence in the venue, so a guest lacking both sees the
            // permission text.
            !CommerceRepository.isLocationPermisionEnabled() -> context.getString(R.string.food_and_bev_location_services_verification_enable_description)
            !CommerceRepository.isUserInVenue() -> context.getString(R.string.food_and_bev_location_services_verification_in_venue_error)
            else -> null
        }
    }

    fun checkforLocationServicesVerification() {
        val message = locationVerificationMessage()
        // Analytics are sent only when a message is shown; a null message clears the banner.
        if (message != null) CommerceAnalytics.reportLocationServicesNotificationDisplayed()
        locationServicesVerificationMessageMutable.value = message
    }

    /**
     * True when ordering waits on location: the permission is asked, or the guest is told to be
     * in the venue.
     */
    fun onLocationServicesVerifiactionBannerClicked(): Boolean {
        // With the feature off, the tap never blocks ordering.
        if (!CommerceModule.isFoodAndBeverageLocationVerificationEnabled) return false
        return when {
            !CommerceRepository.isLocationPermisionEnabled() -> {
                CommerceAnalytics.reportLocationServicesNotificationDisplayeTapped()
                locationPersmissionsClickedMutable.value = Event(Unit)
                true
            }
            !CommerceRepository.isUserInVenue() -> {
                locationServicesOutOfVenueMutable.value = Event(Unit)
                true
            }
            else -> false
        }
    }

    fun startTrackerModule() {
        // The permission is recorded as granted before tracking starts.
        CommerceRepository.setLocationPermissions(true)
        CommerceRepository.startTrackerModule()
    }

    fun reportLocationServicesNotificationSettingsTapped() = CommerceAnalytics.reportLocationServicesNotificationSettingsTapped()

    fun reportLocationServicesNotificationCancelTapped() = CommerceAnalytics.reportLocationServicesNotificationCancelTapped()

    // Checkout

    fun billingInfoScreenDisplayed() = CommerceAnalytics.reportBillingInfoScreenDisplayed()

    fun analyticsCheckoutScreenDisplayed() = CommerceAnalytics.reportCheckoutScreenDisplayed()

    /** Submits the order with no payment token (no payment service is used). */
    fun billingSubmitOrderTapped(email: String, lastName: String, dropOffZoneDataWrapper: DropOffZoneDataWrapper) {
        CommerceAnalytics.reportBillingSubmitOrderTapped()
        // Without a server order, failure is posted and nothing is submitted.
        val orderId = Cart.orderId ?: return run { _submitOrderFailure.value = Event(Unit) }
        // The cart total is captured before submitting, because a successful submit clears Cart.
        billableAmountInCart = Cart.apiSum
        viewModelScope.launch { billingSubmitOrderWithoutToken(email, lastName, orderId, billableAmountInCart) }
    }

    /** Submits the order with the card nonce BrainTree handed back. */
    fun billingSubmitOrderPaymentProcessor(email: String, lastName: String) {
        CommerceAnalytics.reportBillingSubmitOrderTapped()
        // Without a server order, failure is posted and nothing is submitted.
        val orderId = Cart.orderId ?: return run { _submitOrderFailure.value = Event(Unit) }
        billableAmountInCart = Cart.apiSum
        viewModelScope.launch {
            // A total of exactly 0.0 skips the payment token; any other amount takes the token
            // path.
            if (billableAmountInCart == 0.0) billingSubmitOrderWithoutToken(email, lastName, orderId, billableAmountInCart)
            else billingSubmitOrderWithToken(email, lastName, orderId, billableAmountInCart)
        }
    }

    /**
     * The accesso Pay return: the payment's authorization id is the order's token. The guest's
     * name and email are the ones saved before the payment page opened.
     */
    suspend fun useAuthIdToSubmitOrder(authId: String) {
        // As a suspend function it runs in the caller's scope, not in viewModelScope.
        val orderId = Cart.orderId ?: return run { _submitOrderFailure.value = Event(Unit) }
        billableAmountInCart = Cart.apiSum
        try {
            // Only the token and the order source are sent; every name field is null.
            val result = CommerceRepository.submitOrder(ApiSubmitAndCheckin(
                firstName = null, roomNumber = null, lastName = null, token = authId, orderName = null,
                encodeOrderId = null, orderSource = CommerceRepository.MOBILE_ZONE, xApiKey = null), orderId)
            // The server's external id, when given, is the one shown to the guest; otherwise the
            // internal id is used.
            orderPaymentSuccessful(result.externalOrderId ?: orderId, orderId, billableAmountInCart)
        } catch (e: ErrorCode422Exception) {
            _foodAndBevErrorCode422.value = Event(Unit)
        } catch (e: Exception) {
            // Any other exception posts the generic failure, and Cart keeps the order.
            _submitOrderFailure.value = Event(Unit)
        }
    }

    internal fun openAccessoPayUrlInBrowser(context: Context, url: String) {
        (context as? Activity)?.let { ChromeCustomTabUtils.displayChromeCustomTab(it, url) }
    }

    /**
     * The order is paid and submitted: it is remembered for the home banner and check in, the
     * purchase is reported, the cart is emptied and the order complete screen opens.
     */
    internal suspend fun orderPaymentSuccessful(externalOrderId: String, orderId: String, billableAmountInCart: Double) {
        // Stored in the repository so that check-in and the home banner can find the order once
        // Cart is cleared.
        CommerceRepository.setOrderId(orderId)
        CommerceRepository.setDisplayOrderId(externalOrderId)
        CommerceRepository.setOrderIsPending(true)
        CommerceRepository.setPoiIdSelectedMenuOrdered()
        CommerceRepository.setPoiDisplayNameMenuOrdered()
        CommerceRepository.setOrderIdForCheckinScreen(orderId)
        // A missing currency is reported as an empty string.
        CommerceRepository.purchaseSuccess(CommerceRepository.CART_CURRENCY ?: "", billableAmountInCart)
        // Cart is cleared only after the purchase has been reported with the amount passed in.
        Cart.clear()
        CommerceRepository.resetHard()
        CommerceModule.refreshOrderHistoryData()
        // postValue is used because the caller's thread may not be the main one; both values reach
        // observers later, not during this call.
        orderIdOrExternalIdMutable.postValue(Pair(orderId, externalOrderId))
        billingSubmitOrderSuccessMutable.postValue(Event(orderId))
    }

    // Order complete and check in

    fun getOrderIdFromPreferences() {
        viewModelScope.launch {
            // Nothing is posted when no order is stored.
            val orderId = CommerceRepository.getOrderId() ?: return@launch
            // A pair of the internal id and the id shown to the guest, which falls back to the
            // internal id.
            orderIdOrExternalIdMutable.value = Pair(orderId, CommerceRepository.getDisplayOrderId() ?: orderId)
        }
    }

    /**
     * Same call under a second name.
     */
    fun getOrderNumberFromPreferences() = getOrderIdFromPreferences()

    private val orderCompleteMutable = MutableLiveData<Event<FoodAndBevHomeBannerData>>()
    val orderCompleteLiveData: LiveData<Event<FoodAndBevHomeBannerData>> = orderCompleteMutable

    /** Posts the stored order for the home banner; nothing when no order is stored. */
    suspend fun checkForOrderComplete() {
        val orderId = CommerceRepository.getOrderId() ?: return
        // The third argument is always null here.
        orderCompleteMutable.value = Event(FoodAndBevHomeBannerData(CommerceRepository.getDisplayOrderId() ?: orderId,
                CommerceRepository.isOrderIsPending(), null, CommerceRepository.getPoiDisplayNameMenuOrdered()))
    }

    fun getPoiIdSelectedMenuOrdered() {
        // Posts only when a value is stored.
        viewModelScope.launch { CommerceRepository.getPoiIdSelectedMenuOrdered()?.let { poiMenuIdOrderedMutable.value = it } }
    }

    fun getPoiDisplayNameMenuOrdered() {
        // Posts only when a value is stored.
        viewModelScope.launch { CommerceRepository.getPoiDisplayNameMenuOrdered()?.let { poiMenuNameOrderedMutable.value = it } }
    }

    fun launchWalkingManActivity(activity: Activity, poiId: String) = CommerceModule.launchWalkingManActivity(activity, poiId)

    /** Checks the order in (the given one, else the last one ordered): the kitchen starts it. */
    fun checkinOrder(orderId: String? = null) {
        viewModelScope.launch {
            // An explicit id wins over the stored one. A null or empty id posts a null response
            // and sends no request.
            val id = orderId ?: CommerceRepository.getOrderId()
            if (id.isNullOrEmpty()) {
                checkinResponseMutable.value = null
                return@launch
            }
            try {
                val response = CommerceRepository.checkinOrder(ApiCheckinOrder(CommerceRepository.MOBILE_ZONE), id)
                // On success the order moves from pending to ready for pickup before observers
                // hear of it.
                CommerceRepository.setOrderIsPending(false)
                CommerceRepository.setOrderReadyPickUp(true)
                // The ready time is stored in epoch milliseconds when the server gives one.
                response.estimatedPrepTime?.let { CommerceRepository.saveOrderReadyTimeInMilli(it.time) }
                CommerceModule.refreshOrderHistoryData()
                getPrepTimeFromEstimatedPrepTime(response.estimatedPrepTime)
                checkinResponseMutable.value = response
            } catch (e: ErrorCode422Exception) {
                _foodAndBevErrorCode422.value = Event(Unit)
                // Failures post null, the same as a missing id; only the extra 422 event tells
                // that case apart.
                checkinResponseMutable.value = null
            } catch (e: Exception) {
                checkinResponseMutable.value = null
            }
        }
    }

    /** Minutes until the order is ready: the fixed time when set, else from the prep time. */
    fun getPrepTimeFromEstimatedPrepTime(prepTime: Date?) {
        // With the fixed time on, prepTime is not read. Otherwise a prep time 12.5 minutes ahead
        // gives 12, since the minutes are truncated, and a past time gives 0. A null prep time
        // posts nothing.
        val minutes = if (CommerceModule.isFoodAndBeverageHardcodedReadyTimeEnabled) CommerceModule.foodAndBeverageHardcodedReadyTimeInMinutes
        else prepTime?.let { TimeUnit.MILLISECONDS.toMinutes(it.time - System.currentTimeMillis()).coerceAtLeast(0) } ?: return
        checkinResponseEstimatedTimeInMinutesMutable.value = minutes
    }

    /** The stored order and whether it is ready for pickup, for the banner and the activity. */
    fun isOrderReadyForPickUp() {
        viewModelScope.launch {
            val ready = CommerceRepository.isOrderReadyPickUp()
            val pending = CommerceRepository.isOrderIsPending()
            // The id is exposed only while the order is pending or ready; otherwise it is null and
            // the ready flag is false.
            val orderId = if (ready || pending) CommerceRepository.getOrderId() else null
            foodAndBevOrderIdReadyForPickUpMutable.value = Pair(orderId, ready)
        }
    }

    fun reportOrderPendingScreenDisplayed() = CommerceAnalytics.reportOrderPendingScreenDisplayed()

    fun orderCompleteScreenDisplayed() = CommerceAnalytics.reportOrderCompleteScreenDisplayed()

    fun reportOrderCheckInScreenDisplayed() = CommerceAnalytics.reportOrderCheckInScreenDisplayed()

    fun reportCheckinOrderSuccess() = CommerceAnalytics.reportCheckinOrderSuccess()
}
