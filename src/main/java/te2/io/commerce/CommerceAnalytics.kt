/*
 * Exposes one LiveData stream per commerce analytics event, and one function per event that posts
 * to it. Screens call the report functions, and whoever observes the public LiveData receives an
 * Event wrapping Unit, or a String for the four discount streams. Each stream pairs a private
 * MutableLiveData, the only handle that can post, with a public read-only view of the same object.
 * Three streams near the end have no poster, and the three analytics functions at the bottom are
 * other names for existing reports.
 */
package te2.io.commerce

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.renvodex.te2.core.livedata.Event

/**
 * What the commerce screens report: each report posts a one-shot Event that the app's analytics
 * observes.
 */
object CommerceAnalytics {

    /**
     * Private writer for the public stream below. Every other pair in this object follows the same
     * pattern, so a new event needs both fields and a report function.
     */
    private val reportOrderNowScreenDisplayedMutableLiveData = MutableLiveData<Event<Unit>>()
    /**
     * LiveData keeps the last posted value and hands it to an observer that attaches later, so a
     * report made before analytics starts observing is still delivered when it does.
     */
    val reportOrderNowScreenDisplayedLiveData: LiveData<Event<Unit>> = reportOrderNowScreenDisplayedMutableLiveData

    private val reportMenuSelectionScreenDisplayedMutableLiveData = MutableLiveData<Event<Unit>>()
    val reportMenuSelectionScreenDisplayedLiveData: LiveData<Event<Unit>> = reportMenuSelectionScreenDisplayedMutableLiveData

    private val reportOrderHistoryCompletedOrderViewedMutableLiveData = MutableLiveData<Event<Unit>>()
    val reportOrderHistoryCompletedOrderViewedLiveData: LiveData<Event<Unit>> = reportOrderHistoryCompletedOrderViewedMutableLiveData

    private val reportOrderHistorySeeAllOrdersMutableLiveData = MutableLiveData<Event<Unit>>()
    val reportOrderHistorySeeAllOrdersLiveData: LiveData<Event<Unit>> = reportOrderHistorySeeAllOrdersMutableLiveData

    private val reportOrderHistoryOrderCheckedinViewedMutableLiveData = MutableLiveData<Event<Unit>>()
    val reportOrderHistoryOrderCheckedinViewedLiveData: LiveData<Event<Unit>> = reportOrderHistoryOrderCheckedinViewedMutableLiveData

    private val reportOrderHistoryPendingOrderViewedMutableLiveData = MutableLiveData<Event<Unit>>()
    val reportOrderHistoryPendingOrderViewedLiveData: LiveData<Event<Unit>> = reportOrderHistoryPendingOrderViewedMutableLiveData

    /**
     * Adding from the detail screen and adding from the menu are separate streams, each with its
     * own report function.
     */
    private val reportFoodAndBevAddToOrderFromDetailMutableLiveData = MutableLiveData<Event<Unit>>()
    val reportFoodAndBevAddToOrderFromDetailLiveData: LiveData<Event<Unit>> = reportFoodAndBevAddToOrderFromDetailMutableLiveData

    private val reportFoodAndBevAddToOrderFromMenuMutableLiveData = MutableLiveData<Event<Unit>>()
    val reportFoodAndBevAddToOrderFromMenuLiveData: LiveData<Event<Unit>> = reportFoodAndBevAddToOrderFromMenuMutableLiveData

    private val reportFoodAndBevTappedViewOrderMutableLiveData = MutableLiveData<Event<Unit>>()
    val reportFoodAndBevTappedViewOrderLiveData: LiveData<Event<Unit>> = reportFoodAndBevTappedViewOrderMutableLiveData

    private val reportFoodAndBevTappedCheckoutMutableLiveData = MutableLiveData<Event<Unit>>()
    val reportFoodAndBevTappedCheckoutLiveData: LiveData<Event<Unit>> = reportFoodAndBevTappedCheckoutMutableLiveData

    private val reportFoodAndBevRemoveOrderFromCartMutableLiveData = MutableLiveData<Event<Unit>>()
    val reportFoodAndBevRemoveOrderFromCartLiveData: LiveData<Event<Unit>> = reportFoodAndBevRemoveOrderFromCartMutableLiveData

    private val reportFoodAndBevEditOrderFromCartMutableLiveData = MutableLiveData<Event<Unit>>()
    val reportFoodAndBevEditOrderFromCartLiveData: LiveData<Event<Unit>> = reportFoodAndBevEditOrderFromCartMutableLiveData

    private val reportCartScreenDisplayedMutableLiveData = MutableLiveData<Event<Unit>>()
    val reportCartScreenDisplayedLiveData: LiveData<Event<Unit>> = reportCartScreenDisplayedMutableLiveData

    private val reportCheckinBannerTappedMutableLiveData = MutableLiveData<Event<Unit>>()
    val reportCheckinBannerTappedLiveData: LiveData<Event<Unit>> = reportCheckinBannerTappedMutableLiveData

    private val reportCheckinBannerDisplayedMutableLiveData = MutableLiveData<Event<Unit>>()
    val reportCheckinBannerDisplayedLiveData: LiveData<Event<Unit>> = reportCheckinBannerDisplayedMutableLiveData

    private val reportBillingInfoRoomNumberHelpTappedMutableLiveData = MutableLiveData<Event<Unit>>()
    /**
     * This property and the function reportBillingInfoRoomNumberHelpTapped share a name, and
     * Kotlin tells them apart by the call parentheses. The same holds for several streams below
     * whose names lack the LiveData suffix.
     */
    val reportBillingInfoRoomNumberHelpTapped: LiveData<Event<Unit>> = reportBillingInfoRoomNumberHelpTappedMutableLiveData

    private val reportItemSelectionScreenDisplayedMutableLiveData = MutableLiveData<Event<Unit>>()
    val reportItemSelectionScreenDisplayedLiveData: LiveData<Event<Unit>> = reportItemSelectionScreenDisplayedMutableLiveData

    private val reportOrderPendingScreenDisplayedMutableLiveData = MutableLiveData<Event<Unit>>()
    val reportOrderPendingScreenDisplayedLiveData: LiveData<Event<Unit>> = reportOrderPendingScreenDisplayedMutableLiveData

    private val reportOrderCheckInScreenDisplayedMutableLiveData = MutableLiveData<Event<Unit>>()
    val reportOrderCheckInScreenDisplayedLiveData: LiveData<Event<Unit>> = reportOrderCheckInScreenDisplayedMutableLiveData

    private val reportCheckinOrderSuccessMutableLiveData = MutableLiveData<Event<Unit>>()
    val reportCheckinOrderSuccessLiveData: LiveData<Event<Unit>> = reportCheckinOrderSuccessMutableLiveData

    private val reportCheckoutScreenDisplayedMutableLiveData = MutableLiveData<Event<Unit>>()
    val reportCheckoutScreenDisplayedLiveData: LiveData<Event<Unit>> = reportCheckoutScreenDisplayedMutableLiveData

    private val reportOrderCompleteScreenDisplayedMutableLiveData = MutableLiveData<Event<Unit>>()
    /**
     * Shares its name with the function reportOrderCompleteScreenDisplayed, which posts here.
     */
    val reportOrderCompleteScreenDisplayed: LiveData<Event<Unit>> = reportOrderCompleteScreenDisplayedMutableLiveData

    private val reportLocationServicesNotificationDisplayedMutableLiveData = MutableLiveData<Event<Unit>>()
    val reportLocationServicesNotificationDisplayedLiveData: LiveData<Event<Unit>> = reportLocationServicesNotificationDisplayedMutableLiveData

    private val reportLocationServicesNotificationSettingsTappedMutableLiveData = MutableLiveData<Event<Unit>>()
    /**
     * Fed by reportLocationServicesNotificationSettingsTapped, whose name differs; observers use
     * this name.
     */
    val reportLocationServicesNotificationDisplayeSettingsTapped: LiveData<Event<Unit>> = reportLocationServicesNotificationSettingsTappedMutableLiveData

    private val reportLocationServicesNotificationCancelTappedMutableLiveData = MutableLiveData<Event<Unit>>()
    /**
     * Fed by reportLocationServicesNotificationCancelTapped.
     */
    val reportLocationServicesNotificationDisplayeCancelTapped: LiveData<Event<Unit>> = reportLocationServicesNotificationCancelTappedMutableLiveData

    /**
     * The discount streams from here to the season passholder ones carry only Unit; a discount
     * name or message travels on the String streams further down.
     */
    private val reportFindDiscountScreenDisplayedMutableLiveData = MutableLiveData<Event<Unit>>()
    val reportFindDiscountScreenDisplayedLiveData: LiveData<Event<Unit>> = reportFindDiscountScreenDisplayedMutableLiveData

    private val reportFindDiscountButtonTappedMutableLiveData = MutableLiveData<Event<Unit>>()
    val reportFindDiscountButtonTappedLiveData: LiveData<Event<Unit>> = reportFindDiscountButtonTappedMutableLiveData

    private val reportApplyDiscountScreenDisplayedMutableLiveData = MutableLiveData<Event<Unit>>()
    val reportApplyDiscountScreenDisplayedLiveData: LiveData<Event<Unit>> = reportApplyDiscountScreenDisplayedMutableLiveData

    private val reportApplyPassDiscountTappedMutableLiveData = MutableLiveData<Event<Unit>>()
    val reportApplyPassDiscountTappedLiveData: LiveData<Event<Unit>> = reportApplyPassDiscountTappedMutableLiveData

    private val reportSeasonPassholderDiscountTappedMutableLiveData = MutableLiveData<Event<Unit>>()
    val reportSeasonPassholderDiscountTappedLiveData: LiveData<Event<Unit>> = reportSeasonPassholderDiscountTappedMutableLiveData

    private val reportSeasonPassholderDiscountAppliedSelectedMutableLiveData = MutableLiveData<Event<Unit>>()
    val reportSeasonPassholderDiscountAppliedSelectedLiveData: LiveData<Event<Unit>> = reportSeasonPassholderDiscountAppliedSelectedMutableLiveData

    private val reportPaymentMethodScreenDisplayedMutableLiveData = MutableLiveData<Event<Unit>>()
    val reportPaymentMethodScreenDisplayedLiveData: LiveData<Event<Unit>> = reportPaymentMethodScreenDisplayedMutableLiveData

    private val reportBillingSubmitOrderTappedMutableLiveData = MutableLiveData<Event<Unit>>()
    val reportBillingSubmitOrderTapped: LiveData<Event<Unit>> = reportBillingSubmitOrderTappedMutableLiveData

    private val reportOrderNowCardIsDisplayedMutableLiveData = MutableLiveData<Event<Unit>>()
    val reportOrderNowCardIsDisplayed: LiveData<Event<Unit>> = reportOrderNowCardIsDisplayedMutableLiveData

    /**
     * This stream and the next three carry a String instead of Unit, which their report functions
     * pass straight through.
     */
    private val reportSeasonPassholderDiscountErrorMessagesMutableLiveData = MutableLiveData<Event<String>>()
    val reportSeasonPassholderDiscountErrorMessagesLiveData: LiveData<Event<String>> = reportSeasonPassholderDiscountErrorMessagesMutableLiveData

    /**
     * Also posted through analyticsRemoveDiscountTapped, with a discount title.
     */
    private val reportRemoveDiscountButtonTappedMutableLiveData = MutableLiveData<Event<String>>()
    val reportRemoveDiscountButtonTappedLiveData: LiveData<Event<String>> = reportRemoveDiscountButtonTappedMutableLiveData

    /**
     * Also posted through analyticsDiscountAppliedSuccessfully, with a display name.
     */
    private val reportDiscountAppliedSuccessfullyMutableLiveData = MutableLiveData<Event<String>>()
    val reportDiscountAppliedSuccessfullyLiveData: LiveData<Event<String>> = reportDiscountAppliedSuccessfullyMutableLiveData

    private val reportFindDiscountErrorShownMutableLiveData = MutableLiveData<Event<String>>()
    val reportFindDiscountErrorShownLiveData: LiveData<Event<String>> = reportFindDiscountErrorShownMutableLiveData

    private val reportContinueToBillingTappedMutableLiveData = MutableLiveData<Event<Unit>>()
    /**
     * The property and the function reportContinueToBillingTapped share a name, as do the next
     * five streams and their report functions.
     */
    val reportContinueToBillingTapped: LiveData<Event<Unit>> = reportContinueToBillingTappedMutableLiveData

    private val reportCustomizeItemTappedMutableLiveData = MutableLiveData<Event<Unit>>()
    val reportCustomizeItemTapped: LiveData<Event<Unit>> = reportCustomizeItemTappedMutableLiveData

    private val reportCustomizeApplyToOrderTappedMutableLiveData = MutableLiveData<Event<Unit>>()
    val reportCustomizeApplyToOrderTapped: LiveData<Event<Unit>> = reportCustomizeApplyToOrderTappedMutableLiveData

    private val reportCreateOrderScreenDisplayedMutableLiveData = MutableLiveData<Event<Unit>>()
    val reportCreateOrderScreenDisplayed: LiveData<Event<Unit>> = reportCreateOrderScreenDisplayedMutableLiveData

    private val reportBillingInfoScreenDisplayedMutableLiveData = MutableLiveData<Event<Unit>>()
    val reportBillingInfoScreenDisplayed: LiveData<Event<Unit>> = reportBillingInfoScreenDisplayedMutableLiveData

    private val reportLocationServicesNotificationDisplayeTappedMutableLiveData = MutableLiveData<Event<Unit>>()
    /**
     * Posted by reportLocationServicesNotificationDisplayeTapped; it is separate from the
     * displayed, settings and cancel streams above.
     */
    val reportLocationServicesNotificationDisplayeTapped: LiveData<Event<Unit>> = reportLocationServicesNotificationDisplayeTappedMutableLiveData

    // Nothing in the ordering screens reports these yet: no phone contact on the order-complete
    // screen, no card-added result from the payment stand-in, no pass added from the discounts screen.
    val reportOrderCompletePhoneContactTapped: LiveData<Event<Unit>> = MutableLiveData()
    val reportAddCardSuccessLiveData: LiveData<Event<Unit>> = MutableLiveData()
    val reportSeasonPassholderDiscountAppliedAddedLiveData: LiveData<Event<Unit>> = MutableLiveData()

    /**
     * postValue may be called from any thread, and the value reaches observers on the main thread.
     * If two posts land before that runs, only the later one is delivered, so rapid repeats of one
     * report can arrive as one.
     */
    fun reportOrderNowScreenDisplayed() = reportOrderNowScreenDisplayedMutableLiveData.postValue(Event(Unit))

    fun reportMenuSelectionScreenDisplayed() = reportMenuSelectionScreenDisplayedMutableLiveData.postValue(Event(Unit))

    /**
     * Each call wraps a new Event, so consecutive reports are separate values even though each
     * carries only Unit.
     */
    fun reportOrderHistoryCompletedOrderViewed() = reportOrderHistoryCompletedOrderViewedMutableLiveData.postValue(Event(Unit))

    fun reportOrderHistorySeeAllOrders() = reportOrderHistorySeeAllOrdersMutableLiveData.postValue(Event(Unit))

    fun reportOrderHistoryOrderCheckedinViewed() = reportOrderHistoryOrderCheckedinViewedMutableLiveData.postValue(Event(Unit))

    fun reportOrderHistoryPendingOrderViewed() = reportOrderHistoryPendingOrderViewedMutableLiveData.postValue(Event(Unit))

    fun reportFoodAndBevAddToOrderFromDetail() = reportFoodAndBevAddToOrderFromDetailMutableLiveData.postValue(Event(Unit))

    fun reportFoodAndBevAddToOrderFromMenu() = reportFoodAndBevAddToOrderFromMenuMutableLiveData.postValue(Event(Unit))

    fun reportFoodAndBevTappedViewOrder() = reportFoodAndBevTappedViewOrderMutableLiveData.postValue(Event(Unit))

    fun reportFoodAndBevTappedCheckout() = reportFoodAndBevTappedCheckoutMutableLiveData.postValue(Event(Unit))

    fun reportFoodAndBevRemoveOrderFromCart() = reportFoodAndBevRemoveOrderFromCartMutableLiveData.postValue(Event(Unit))

    fun reportFoodAndBevEditOrderFromCart() = reportFoodAndBevEditOrderFromCartMutableLiveData.postValue(Event(Unit))

    fun reportCartScreenDisplayed() = reportCartScreenDisplayedMutableLiveData.postValue(Event(Unit))

    fun reportCheckinBannerTapped() = reportCheckinBannerTappedMutableLiveData.postValue(Event(Unit))

    fun reportCheckinBannerDisplayed() = reportCheckinBannerDisplayedMutableLiveData.postValue(Event(Unit))

    /**
     * Posts to the stream exposed under this same name.
     */
    fun reportBillingInfoRoomNumberHelpTapped() = reportBillingInfoRoomNumberHelpTappedMutableLiveData.postValue(Event(Unit))

    fun reportItemSelectionScreenDisplayed() = reportItemSelectionScreenDisplayedMutableLiveData.postValue(Event(Unit))

    fun reportOrderPendingScreenDisplayed() = reportOrderPendingScreenDisplayedMutableLiveData.postValue(Event(Unit))

    fun reportOrderCheckInScreenDisplayed() = reportOrderCheckInScreenDisplayedMutableLiveData.postValue(Event(Unit))

    fun reportCheckinOrderSuccess() = reportCheckinOrderSuccessMutableLiveData.postValue(Event(Unit))

    fun reportCheckoutScreenDisplayed() = reportCheckoutScreenDisplayedMutableLiveData.postValue(Event(Unit))

    /**
     * Observers read the result from the property of the same name.
     */
    fun reportOrderCompleteScreenDisplayed() = reportOrderCompleteScreenDisplayedMutableLiveData.postValue(Event(Unit))

    fun reportLocationServicesNotificationDisplayed() = reportLocationServicesNotificationDisplayedMutableLiveData.postValue(Event(Unit))

    /**
     * Posts to reportLocationServicesNotificationDisplayeSettingsTapped.
     */
    fun reportLocationServicesNotificationSettingsTapped() = reportLocationServicesNotificationSettingsTappedMutableLiveData.postValue(Event(Unit))

    /**
     * Posts to reportLocationServicesNotificationDisplayeCancelTapped.
     */
    fun reportLocationServicesNotificationCancelTapped() = reportLocationServicesNotificationCancelTappedMutableLiveData.postValue(Event(Unit))

    fun reportFindDiscountScreenDisplayed() = reportFindDiscountScreenDisplayedMutableLiveData.postValue(Event(Unit))

    fun reportFindDiscountButtonTapped() = reportFindDiscountButtonTappedMutableLiveData.postValue(Event(Unit))

    fun reportApplyDiscountScreenDisplayed() = reportApplyDiscountScreenDisplayedMutableLiveData.postValue(Event(Unit))

    fun reportApplyPassDiscountTapped() = reportApplyPassDiscountTappedMutableLiveData.postValue(Event(Unit))

    fun reportSeasonPassholderDiscountTapped() = reportSeasonPassholderDiscountTappedMutableLiveData.postValue(Event(Unit))

    fun reportSeasonPassholderDiscountAppliedSelected() = reportSeasonPassholderDiscountAppliedSelectedMutableLiveData.postValue(Event(Unit))

    fun reportPaymentMethodScreenDisplayed() = reportPaymentMethodScreenDisplayedMutableLiveData.postValue(Event(Unit))

    /**
     * Posts to the reportBillingSubmitOrderTapped property, which has no LiveData suffix.
     */
    fun reportBillingSubmitOrderTapped() = reportBillingSubmitOrderTappedMutableLiveData.postValue(Event(Unit))

    fun reportOrderNowCardIsDisplayed() = reportOrderNowCardIsDisplayedMutableLiveData.postValue(Event(Unit))

    fun reportContinueToBillingTapped() = reportContinueToBillingTappedMutableLiveData.postValue(Event(Unit))

    fun reportCustomizeItemTapped() = reportCustomizeItemTappedMutableLiveData.postValue(Event(Unit))

    fun reportCustomizeApplyToOrderTapped() = reportCustomizeApplyToOrderTappedMutableLiveData.postValue(Event(Unit))

    fun reportCreateOrderScreenDisplayed() = reportCreateOrderScreenDisplayedMutableLiveData.postValue(Event(Unit))

    fun reportBillingInfoScreenDisplayed() = reportBillingInfoScreenDisplayedMutableLiveData.postValue(Event(Unit))

    fun reportLocationServicesNotificationDisplayeTapped() = reportLocationServicesNotificationDisplayeTappedMutableLiveData.postValue(Event(Unit))

    /**
     * The string goes into the Event as given; an empty string is still posted.
     */
    fun reportSeasonPassholderDiscountErrorMessages(value: String) = reportSeasonPassholderDiscountErrorMessagesMutableLiveData.postValue(Event(value))

    /**
     * Reached directly or through analyticsRemoveDiscountTapped; both post to the same stream.
     */
    fun reportRemoveDiscountButtonTapped(value: String) = reportRemoveDiscountButtonTappedMutableLiveData.postValue(Event(value))

    /**
     * Reached directly or through analyticsDiscountAppliedSuccessfully.
     */
    fun reportDiscountAppliedSuccessfully(value: String) = reportDiscountAppliedSuccessfullyMutableLiveData.postValue(Event(value))

    /**
     * Posts the error text it is given, without checking or trimming it.
     */
    fun reportFindDiscountErrorShown(value: String) = reportFindDiscountErrorShownMutableLiveData.postValue(Event(value))

    /**
     * Same effect as reportRemoveDiscountButtonTapped: the discount title becomes the Event
     * payload.
     */
    fun analyticsRemoveDiscountTapped(discountTitle: String) = reportRemoveDiscountButtonTapped(discountTitle)

    /**
     * Same effect as reportDiscountAppliedSuccessfully, with the display name as the payload.
     */
    fun analyticsDiscountAppliedSuccessfully(displayName: String) = reportDiscountAppliedSuccessfully(displayName)

    /**
     * Same effect as reportApplyPassDiscountTapped; it posts Unit and carries no pass detail.
     */
    fun analyticsApplyAPassDiscountsTapped() = reportApplyPassDiscountTapped()
}
