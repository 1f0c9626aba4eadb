/*
 * Holds a working copy of one bundle slot's product and lets the screen toggle its required and
 * optional options. customizeBundleItemTapped must come first: it copies the options into wrapper,
 * and until then every action and show() return early. Each toggle mutates the copied option
 * objects in place, then rebuilds a flat row list of headers and options and posts it as the
 * active screen state. Saving recounts every required group against its minimum, then either emits
 * the working wrapper for the bundle builder or switches the screen to the error state.
 */
package te2.io.commerce.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.renvodex.te2.core.livedata.Event
import te2.io.commerce.foodandbeverage.model.BundleCustomizeCustomizedOptionSelected
import te2.io.commerce.foodandbeverage.model.BundleCustomizeOpenNutritionLink
import te2.io.commerce.foodandbeverage.model.BundleCustomizeOptionSelected
import te2.io.commerce.foodandbeverage.model.BundleCustomizeScreenActions
import te2.io.commerce.foodandbeverage.model.BundleCustomizeScreenActiveState
import te2.io.commerce.foodandbeverage.model.BundleCustomizeScreenData
import te2.io.commerce.foodandbeverage.model.BundleCustomizeScreenErrorRequiredModifiersState
import te2.io.commerce.foodandbeverage.model.BundleCustomizeScreenLoadingState
import te2.io.commerce.foodandbeverage.model.BundleCustomizeScreenState
import te2.io.commerce.foodandbeverage.model.BundleCustomizeWrapper
import te2.io.commerce.foodandbeverage.model.BundleSaveCustomizationsButtonPressed

/**
 * Customizing the product of one bundle slot: its required options (one or more per group) and
 * its optional customizations, saved back to the bundle builder.
 */
class BundleCustomizeViewModel : ViewModel() {

    /**
     * Working copy; while it is null, resolveAction and show do nothing.
     */
    private var wrapper: BundleCustomizeWrapper? = null

    private val bundleCustomizeScreenStateMutable = MutableLiveData<BundleCustomizeScreenState>()
    val bundleDetailScreenStateLiveData: LiveData<BundleCustomizeScreenState> = bundleCustomizeScreenStateMutable

    private val openNutritionLinkMutable = MutableLiveData<Event<String?>>()
    val openNutritionLinkLiveData: LiveData<Event<String?>> = openNutritionLinkMutable

    private val saveCustomizeBundleMutable = MutableLiveData<Event<BundleCustomizeWrapper>>()
    val saveCustomizeBundleLivaData: LiveData<Event<BundleCustomizeWrapper>> = saveCustomizeBundleMutable

    /** The slot's product is copied with its options, so leaving without saving changes nothing. */
    fun customizeBundleItemTapped(bundleCustomizeWrapper: BundleCustomizeWrapper) {
        bundleCustomizeScreenStateMutable.value = BundleCustomizeScreenLoadingState
        val product = bundleCustomizeWrapper.product
        // Both the group lists and each option are copied, because the toggles below flip
        // option.checked in place and the identity test with === must only ever see these copies.
        val copy = product.copy(
            requiredModifiers = product.requiredModifiers.map { it.copy(optionData = it.optionData.map { option -> option.copy() }) },
            customizeItems = product.customizeItems.map { it.copy(items = it.items.map { option -> option.copy() }) }
        )
        wrapper = bundleCustomizeWrapper.copy(product = copy)
        show()
    }

    fun resolveAction(action: BundleCustomizeScreenActions) {
        val current = wrapper ?: return
        val product = current.product
        when (action) {
            is BundleCustomizeOptionSelected -> {
                // The group is found with contains, which uses equals, so the action's option must
                // come from this wrapper's rows. An unmatched option ends the action without a
                // redraw.
                val group = product.requiredModifiers.firstOrNull { it.optionData.contains(action.optionData) } ?: return
                // One choice per group unless it allows more
                if (group.max <= 1) group.optionData.forEach { it.checked = it === action.optionData }
                else if (action.optionData.checked || group.optionData.count { it.checked } < group.max) action.optionData.checked = !action.optionData.checked
                // Recomputed after every tap: with min 2, one checked gives false and two give
                // true.
                group.isRequiredFulfilled = group.optionData.count { it.checked } >= group.min
                show()
            }
            is BundleCustomizeCustomizedOptionSelected -> {
                val section = product.customizeItems.firstOrNull { it.items.contains(action.customizedOption) } ?: return
                // An unchecked option is checked only while the section has not reached its
                // maximum; a checked one can always be cleared.
                if (action.customizedOption.checked || !section.isMaxItemSelectedFulfilled()) {
                    action.customizedOption.checked = !action.customizedOption.checked
                }
                show()
            }
            is BundleCustomizeOpenNutritionLink -> openNutritionLinkMutable.value = Event(action.link)
            BundleSaveCustomizationsButtonPressed -> {
                // Recounts every group rather than reading isRequiredFulfilled, which is only
                // updated for groups the guest has tapped.
                if (product.requiredModifiers.all { group -> group.optionData.count { it.checked } >= group.min }) {
                    // Emits the working wrapper itself, the same object that any later taps would
                    // mutate.
                    saveCustomizeBundleMutable.value = Event(current)
                } else {
                    // Replaces the active state; the rows come back on the next show() after a
                    // tap.
                    bundleCustomizeScreenStateMutable.value = BundleCustomizeScreenErrorRequiredModifiersState
                }
            }
        }
    }

    private fun show() {
        val current = wrapper ?: return
        // Rows mix headers and options as Any, so the list adapter must tell them apart by type.
        // The order is each required group followed by its options, then each customize section
        // followed by its items.
        val rows = mutableListOf<Any>()
        current.product.requiredModifiers.forEach { group ->
            rows.add(group)
            rows.addAll(group.optionData)
        }
        current.product.customizeItems.forEach { section ->
            rows.add(section)
            rows.addAll(section.items)
        }
        bundleCustomizeScreenStateMutable.value = BundleCustomizeScreenActiveState(BundleCustomizeScreenData(current, rows))
    }
}
