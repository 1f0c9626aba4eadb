/*
 * Opens a POI menu through CommerceModule and treats any thrown exception as a failed open. It
 * sends the menu analytics item only when the open succeeded and came from the menu selector.
 * Either way it posts the outcome to the store view model as an Event.
 */
package te2.io.commerce.viewmodel

import android.app.Activity
import android.util.Log
import com.renvodex.te2.core.livedata.Event
import com.renvodex.te2.core.model.poimenu.ApiPoiMenu
import te2.io.commerce.CommerceModule
import te2.io.commerce.foodandbeverage.analytics.FoodAndBeverageAnalytics

/**
 * Opens the chosen menu in the food and beverage screens and tells the store screens whether it
 * opened: false when the menu has no menu id or failed to load.
 */
internal suspend fun handlePoiMenuSelected(
    activity: Activity,
    apiPoiMenu: ApiPoiMenu,
    isComingFromMenuSelector: Boolean,
    storeViewModel: StoreViewModel
) {
    // An exception from the start call is logged under StoreViewModel's tag and becomes false, so
    // the event below is still posted.
    val isMenuOpened = try {
        CommerceModule.startFoodAndBevActivityInMenu(activity, CommerceModule.venueId, apiPoiMenu)
    } catch (e: Exception) {
        Log.e(StoreViewModel.TAG, "handlePoiMenuSelected", e)
        false
    }
    if (isMenuOpened && isComingFromMenuSelector) {
        FoodAndBeverageAnalytics.sendFoodAndBeverageAnalyticsItem(activity, FoodAndBeverageAnalytics.FoodAndBeverageAnalyticsItem.PoiMenu)
    }
    // postValue lets this suspend function finish off the main thread.
    storeViewModel.poiMenuSelectedMutableLiveData.postValue(Event(isMenuOpened))
}
