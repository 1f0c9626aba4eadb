/*
 * Defines the bundle builder's screen model: the section rows of its list, the actions its rows
 * and buttons send, and its loading and active states. Each section is a data class whose id
 * drives the diff and whose values drive the content comparison, and the extra getters only return
 * constructor values under other names. The customize screen has its own actions and states,
 * including a state for unmet required modifiers. Its row list is typed Any so that title, option
 * and link rows can be mixed.
 */
package te2.io.commerce.foodandbeverage.model

import te2.io.commerce.foodandbeverage.orderhistory.ModifierOfItem

/**
 * The rows of the bundle builder screen, each with an id stable across updates.
 */
sealed class BundleDetailScreenSection(open val id: String)

data class BundleDescriptionSection(
    override val id: String,
    val name: String,
    val description: String,
    val price: String
) : BundleDetailScreenSection(id) {
    val title: String get() = name
}

data class BundleCounterSection(
    override val id: String,
    val count: Int,
    val maxQuantity: Int,
    val minCount: Int
) : BundleDetailScreenSection(id) {
    val max: Int get() = maxQuantity
    val min: Int get() = minCount
}

data class BundleEmptyItem(
    override val id: String,
    val bundleBuilderOverlayWrapper: BundleBuilderOverlayWrapper
) : BundleDetailScreenSection(id) {
    val overlayWrapper: BundleBuilderOverlayWrapper get() = bundleBuilderOverlayWrapper
}

/**
 * It has the same shape as BundleEmptyItem, but because it is a different class, switching a slot
 * between the two under the same id counts as a content change.
 */
data class BundleEmptyErrorItem(
    override val id: String,
    val bundleBuilderOverlayWrapper: BundleBuilderOverlayWrapper
) : BundleDetailScreenSection(id) {
    val overlayWrapper: BundleBuilderOverlayWrapper get() = bundleBuilderOverlayWrapper
}

/**
 * Equality includes customizedList and isError, so a change in a slot's modifiers or error flag
 * rebinds its row.
 */
data class BundleSelectedItem(
    override val id: String,
    val name: String,
    val price: String?,
    val bundleBuilderOverlayWrapper: BundleBuilderOverlayWrapper,
    val isError: Boolean,
    val customizedList: List<ModifierOfItem>,
    val isShowCustomizationCTA: Boolean
) : BundleDetailScreenSection(id) {
    val overlayWrapper: BundleBuilderOverlayWrapper get() = bundleBuilderOverlayWrapper
    val error: Boolean get() = isError
    val showCustomizeCTA: Boolean get() = isShowCustomizationCTA
    val customizationList: List<ModifierOfItem> get() = customizedList
}

data class BundleNutritionLinkSection(
    override val id: String,
    val ref: String?
) : BundleDetailScreenSection(id) {
    val link: String? get() = ref
}

/**
 * One slot of a bundle group: the group, the slot's index and the product chosen for it.
 */
data class BundleBuilderOverlayWrapper(
    val bundleProductGroup: BundleProductGroup,
    val itemIndex: Int,
    val itemIdSelected: String? = null
) {
    /**
     * True only when the group has products and at least one of them is selected; a null product
     * list gives false. itemIdSelected is not consulted.
     */
    fun isAnySelected(): Boolean = bundleProductGroup.products?.any { it.selected } == true
}

/**
 * The product of one bundle slot being customized.
 */
data class BundleCustomizeWrapper(
    val productGroupId: String,
    val itemIndex: Int,
    val product: CreateOrderProductData
)

/** What the bundle builder screen's rows and buttons ask for. */
sealed class BundleDetailScreenActions
/**
 * Button presses carry no data, so each one is a single object.
 */
object BundleAddToOrderButtonPressed : BundleDetailScreenActions()
object BundleUpdateToOrderButtonPressed : BundleDetailScreenActions()
object BundlePlusButtonPressed : BundleDetailScreenActions()
object BundleMinusButtonPressed : BundleDetailScreenActions()
/**
 * Slot actions carry the overlay wrapper, which gives the receiver the product group and the slot
 * index.
 */
class BundleItemSelected(val overlayWrapper: BundleBuilderOverlayWrapper) : BundleDetailScreenActions()
class BundleCustomizeItemSelected(val overlayWrapper: BundleBuilderOverlayWrapper) : BundleDetailScreenActions()
class OpenNutritionLink(val link: String?) : BundleDetailScreenActions()
class SaveBundleSelectedItem(val overlayWrapper: BundleBuilderOverlayWrapper) : BundleDetailScreenActions()

/**
 * The bundle builder screen is either loading or active with its data, and it has no error state
 * of its own.
 */
sealed class BundleDetailScreenState
object BundleDetailScreenLoadingState : BundleDetailScreenState()
class BundleDetailScreenActiveState(val bundleDetailScreenData: BundleDetailScreenData) : BundleDetailScreenState()

/** What the bundle item customize screen's rows and button ask for. */
sealed class BundleCustomizeScreenActions
object BundleSaveCustomizationsButtonPressed : BundleCustomizeScreenActions()
class BundleCustomizeOptionSelected(val optionData: OptionData) : BundleCustomizeScreenActions()
class BundleCustomizeCustomizedOptionSelected(val customizedOption: CustomizedOption) : BundleCustomizeScreenActions()
class BundleCustomizeOpenNutritionLink(val link: String?) : BundleCustomizeScreenActions()

/**
 * The customize screen's rows: a required modifier's title and options, an optional section's
 * title and options, and the nutrition link.
 */
class BundleCustomizeScreenData(
    val customizeWrapper: BundleCustomizeWrapper,
    val customizeSectionList: List<Any>
)

sealed class BundleCustomizeScreenState
object BundleCustomizeScreenLoadingState : BundleCustomizeScreenState()
class BundleCustomizeScreenActiveState(val bundleCustomizeScreenData: BundleCustomizeScreenData) : BundleCustomizeScreenState()
object BundleCustomizeScreenErrorRequiredModifiersState : BundleCustomizeScreenState()
