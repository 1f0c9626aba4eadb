/*
 * Drives the bundle builder around a single BundleDetailScreenData that show() stores and then
 * posts. buildMealComboTapped or editBundleTapped must run first; until then resolveAction and
 * saveCustomize return early. Choosing or customizing a slot goes out as an event to an overlay or
 * the customize screen. The results come back through SaveBundleSelectedItem and saveCustomize,
 * which mutate the data before it is shown again. Adding and updating both pass isComplete first,
 * which flags an error on the data and redraws whenever a slot or required option is missing.
 */
package te2.io.commerce.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.renvodex.te2.core.livedata.Event
import te2.io.commerce.CommerceRepository
import te2.io.commerce.foodandbeverage.model.BundleAddToOrderButtonPressed
import te2.io.commerce.foodandbeverage.model.BundleBuilderOverlayWrapper
import te2.io.commerce.foodandbeverage.model.BundleCustomizeItemSelected
import te2.io.commerce.foodandbeverage.model.BundleCustomizeWrapper
import te2.io.commerce.foodandbeverage.model.BundleDetailScreenActions
import te2.io.commerce.foodandbeverage.model.BundleDetailScreenActiveState
import te2.io.commerce.foodandbeverage.model.BundleDetailScreenData
import te2.io.commerce.foodandbeverage.model.BundleDetailScreenLoadingState
import te2.io.commerce.foodandbeverage.model.BundleDetailScreenState
import te2.io.commerce.foodandbeverage.model.BundleItemSelected
import te2.io.commerce.foodandbeverage.model.BundleMinusButtonPressed
import te2.io.commerce.foodandbeverage.model.BundlePlusButtonPressed
import te2.io.commerce.foodandbeverage.model.BundleUpdateToOrderButtonPressed
import te2.io.commerce.foodandbeverage.model.CreateOrderProductData
import te2.io.commerce.foodandbeverage.model.OpenNutritionLink
import te2.io.commerce.foodandbeverage.model.SaveBundleSelectedItem
import te2.io.commerce.foodandbeverage.orderhistory.OrderHistoryItem

/**
 * The bundle builder: one product to choose per slot of each group, the bundle count, and the
 * adding (or, from the cart, updating) of the built bundle.
 */
class BundleViewModel : ViewModel() {

    /**
     * Current bundle state; the actions mutate it in place and show() posts it again.
     */
    private var screenData: BundleDetailScreenData? = null

    private val bundleDetailScreenStateMutable = MutableLiveData<BundleDetailScreenState>()
    val bundleDetailScreenStateLiveData: LiveData<BundleDetailScreenState> = bundleDetailScreenStateMutable

    private val displayOverlaySelectBundleMutable = MutableLiveData<Event<BundleBuilderOverlayWrapper>>()
    val displayOverlaySelectBundleLivaData: LiveData<Event<BundleBuilderOverlayWrapper>> = displayOverlaySelectBundleMutable

    private val displayCustomizeBundleMutable = MutableLiveData<Event<BundleCustomizeWrapper>>()
    val displayCustomizeBundleLivaData: LiveData<Event<BundleCustomizeWrapper>> = displayCustomizeBundleMutable

    private val closeBundleDetailScreenMutableLiveData = MutableLiveData<Event<Unit>>()
    val closeBundleDetailScreenLiveData: LiveData<Event<Unit>> = closeBundleDetailScreenMutableLiveData

    private val addBundleToCartMutable = MutableLiveData<Event<CreateOrderProductData>>()
    val addBundleToCartLiveData: LiveData<Event<CreateOrderProductData>> = addBundleToCartMutable

    private val updateBundleToCartMutable = MutableLiveData<Event<Pair<CreateOrderProductData, OrderHistoryItem>>>()
    val updateBundleToCartLiveData: LiveData<Event<Pair<CreateOrderProductData, OrderHistoryItem>>> = updateBundleToCartMutable

    private val openNutritionLinkMutable = MutableLiveData<Event<String?>>()
    val openNutritionLinkLiveData: LiveData<Event<String?>> = openNutritionLinkMutable

    /** "Build a meal combo" on the menu: an empty bundle of that menu item. */
    fun buildMealComboTapped(bundle: CreateOrderProductData) {
        // The loading state is posted just before the active one replaces it within the same call.
        bundleDetailScreenStateMutable.value = BundleDetailScreenLoadingState
        // The groups are hard-copied so that choices made here stay out of the menu's bundle. The
        // count always starts at 1, and the nutrition links are the repository's cached value,
        // which may be null.
        show(BundleDetailScreenData(
            productData = bundle.copy(productGroups = bundle.productGroups?.map { it.hardCopy() }),
            count = 1,
            apiMenuLinks = CommerceRepository.nutritionFactsLiveData.value
        ))
    }

    /** "Edit" on a bundle in the cart: its slots hold the products the order has. */
    fun editBundleTapped(bundle: CreateOrderProductData, orderHistoryItem: OrderHistoryItem) {
        bundleDetailScreenStateMutable.value = BundleDetailScreenLoadingState
        // Each menu group gets its slots back from the order's server group with the same id.
        val groups = bundle.productGroups?.map { group ->
            val ordered = bundle.serverProductGroups?.firstOrNull { it.id == group.id }?.products.orEmpty()
            // There is one slot per max. For example, with max 3 and two ordered products the
            // slots are [p1, p2, null]. Ordered products beyond max are dropped, and a group
            // missing from the server leaves all of its slots null.
            group.hardCopy().copy(selectedProducts = MutableList(group.max) { index -> ordered.getOrNull(index)?.copy() })
        }
        show(BundleDetailScreenData(
            productData = bundle.copy(productGroups = groups),
            count = 1,
            isComingFromCart = true,
            orderHistoryItem = orderHistoryItem,
            apiMenuLinks = CommerceRepository.nutritionFactsLiveData.value
        ))
    }

    fun resolveAction(action: BundleDetailScreenActions) {
        val data = screenData ?: return
        when (action) {
            // A complete bundle is emitted as the filled product; an incomplete one only shows the
            // error.
            BundleAddToOrderButtonPressed -> if (isComplete(data)) addBundleToCartMutable.value = Event(data.getFilledProduct())
            BundleUpdateToOrderButtonPressed -> if (isComplete(data)) {
                // When getFilledProductAndOrderHistory gives null, nothing is emitted, even though
                // the bundle passed the check.
                data.getFilledProductAndOrderHistory()?.let { updateBundleToCartMutable.value = Event(it) }
            }
            BundlePlusButtonPressed -> {
                // The count changes inside data, and show() posts the same object again.
                data.addOne()
                show(data)
            }
            BundleMinusButtonPressed -> {
                // Any lower bound on the count is kept by data, since nothing here checks it.
                data.reduceOne()
                show(data)
            }
            is BundleItemSelected -> displayOverlaySelectBundleMutable.value =
                Event(action.overlayWrapper.copy(itemIdSelected = data.getSelected(action.overlayWrapper)?.id))
            is BundleCustomizeItemSelected -> data.getSelected(action.overlayWrapper)?.let {
                // The customize screen opens only for a slot that already holds a product. The
                // group id and slot index travel with it so saveCustomize can put the result back
                // in the same place.
                displayCustomizeBundleMutable.value = Event(BundleCustomizeWrapper(
                    action.overlayWrapper.bundleProductGroup.id, action.overlayWrapper.itemIndex, it))
            }
            is OpenNutritionLink -> openNutritionLinkMutable.value = Event(action.link)
            is SaveBundleSelectedItem -> action.overlayWrapper.bundleProductGroup.products?.firstOrNull { it.selected }?.let {
                // setSelected is keyed by the overlay's group and slot index, so the product goes
                // back into the slot that opened the overlay.
                data.setSelected(action.overlayWrapper, it.id)
                show(data)
            }
        }
    }

    /** A bundle goes to the order only with every slot chosen and each choice's options. */
    private fun isComplete(data: BundleDetailScreenData): Boolean {
        // && short-circuits, so allRequiredAreSelected is skipped while any slot is empty.
        val complete = data.isFilled() && data.allRequiredAreSelected()
        if (!complete) {
            // Nothing in this class sets showError back to false.
            data.showError = true
            show(data)
        }
        return complete
    }

    /** The customized product of a slot, back from the customize screen. */
    fun saveCustomize(wrapper: BundleCustomizeWrapper) {
        val data = screenData ?: return
        // The wrapper's group id and slot index pick the slot that is replaced.
        data.saveCustomize(wrapper)
        show(data)
    }

    /**
     * False when no bundle is open.
     */
    fun isModified(): Boolean = screenData?.isModified() ?: false

    fun closeBundleDetailScreenMutable() {
        // Only posts the event; the screen state is left as it is.
        closeBundleDetailScreenMutableLiveData.value = Event(Unit)
    }

    private fun show(data: BundleDetailScreenData) {
        // The data is stored before it is posted, so resolveAction always works on whatever was
        // last shown.
        screenData = data
        bundleDetailScreenStateMutable.value = BundleDetailScreenActiveState(data)
    }
}
