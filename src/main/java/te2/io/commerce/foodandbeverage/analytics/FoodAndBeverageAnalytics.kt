/*
 * Logs Firebase screen-view events for the food and beverage screens. Each enum entry carries a
 * readable screen name, which is sent as the screen name parameter, while the entry's Kotlin name
 * is sent as the screen class.
 */
package te2.io.commerce.foodandbeverage.analytics

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * Screen views of the food and beverage screens, sent to Firebase Analytics.
 */
object FoodAndBeverageAnalytics {

    /**
     * Renaming an entry or changing its string changes the values that are recorded in analytics.
     */
    enum class FoodAndBeverageAnalyticsItem(val screenName: String) {
        PoiMenu("Food And Beverage Menu"),
        PoiMenuList("Food And Beverage Menu List"),
        FBCustomizeItem("Food And Beverage Customize Item"),
        FBCart("Food And Beverage Cart"),
        FBFindDiscount("Food And Beverage Find Discount"),
        FBFindDiscountList("Food And Beverage Find Discount List"),
        FBSelectDiscount("Food And Beverage Select Discount"),
        FBBillingInfo("Food And Beverage Billing Info"),
        FBWebView("Food And Beverage Web View"),
        FBOrderPending("Food And Beverage Order Pending"),
        FBOrderComplete("Food And Beverage Order Complete"),
        FBOrderHistory("Food And Beverage Order History"),
        FBOrderHistoryDetails("Food And Beverage Order History Details")
    }

    /**
     * Nothing is sent without a context.
     */
    fun sendFoodAndBeverageAnalyticsItem(context: Context?, item: FoodAndBeverageAnalyticsItem) {
        // A null context, for example from a detached fragment, skips the event without an error.
        context ?: return
        val bundle = Bundle().apply {
            putString(FirebaseAnalytics.Param.SCREEN_NAME, item.screenName)
            putString(FirebaseAnalytics.Param.SCREEN_CLASS, item.name)
        }
        FirebaseAnalytics.getInstance(context).logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle)
    }
}
