/*
 * Shows one food and beverage product for customization and applies the result either to a new
 * order or to an existing cart entry. The arguments set by newInstance are read in onCreate.
 * onViewCreated builds the adapter, whose callbacks forward every edit to the activity-scoped
 * FoodAndBeverageViewModel. onActivityCreated registers observers and then requests the product
 * data. Those observers fill the adapter and cache productToModify, which the apply button and the
 * required-modifier callback read, so both assume the selected-product observer has already fired.
 * Applying runs a menu-hours check, and the product is added only when
 * menuClosedCustomizeItemLiveData later delivers an empty title.
 */
package te2.io.commerce.foodandbeverage.fragment

import android.app.AlertDialog
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import com.renvodex.te2.core.livedata.EventObserver
import kotlin.jvm.JvmStatic
import kotlinx.android.synthetic.main.customize_item_fragment.*
import te2.io.commerce.CommerceAnalytics
import te2.io.commerce.R
import te2.io.commerce.foodandbeverage.AppBarLayoutBehavior
import te2.io.commerce.foodandbeverage.activity.FoodAndBevActivity
import te2.io.commerce.foodandbeverage.adapter.CustomizeItemAdapter
import te2.io.commerce.foodandbeverage.model.CreateOrderProductData
import te2.io.commerce.foodandbeverage.model.CustomizeSection
import te2.io.commerce.foodandbeverage.model.CustomizedOption
import te2.io.commerce.foodandbeverage.model.OptionData
import te2.io.commerce.foodandbeverage.rest.ApiMenuLinks
import te2.io.commerce.viewmodel.FoodAndBevCartViewModel
import te2.io.commerce.viewmodel.FoodAndBeverageViewModel

class CustomizeItemFragment : Fragment() {
    /**
     * Created in onViewCreated, before any observer is registered in onActivityCreated, so
     * observer updates find it in place.
     */
    private var adapter: CustomizeItemAdapter? = null
    private lateinit var productId: String
    private lateinit var foodAndBeverageViewModel: FoodAndBeverageViewModel
    private lateinit var cartViewModel: FoodAndBevCartViewModel
    private lateinit var productToModify: CreateOrderProductData
    /**
     * Keeps the last section list received from the view model.
     */
    private var customizeItems: List<CustomizeSection>? = null
    private var isComingFromCart = false
    /**
     * Stays false until isMultipleOrdersSupportedObserver delivers a value; while false, every
     * apply tap ends in the outstanding-order error.
     */
    private var isMultipleOrdersSupported: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requireNotNull only throws when there is no arguments bundle at all; a bundle without
        // the key returns the empty default instead.
        val productId = requireNotNull(arguments?.getString(PRODUCT_ID, "")) { "ProductId must not be null" }
        this.productId = productId
        isComingFromCart = arguments?.getBoolean(IS_COMING_FROM_CART, false) ?: false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.customize_item_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val context = view.context
        // Each adapter callback calls straight into the shared view model, except the last, which
        // recomputes required-modifier state locally.
        adapter = CustomizeItemAdapter(context,
                { customizedOption: CustomizedOption -> foodAndBeverageViewModel.modifyPossibleCustomizedItemToOrder(customizedOption) },
                { specialRequest: String -> foodAndBeverageViewModel.modifySpecialRequestToOrder(specialRequest) },
                { link: String -> foodAndBeverageViewModel.openNutritionLink(link) },
                { optionModifier: OptionData ->
                    productToModify.requiredModifiers.forEach { modifierData ->
                        if (modifierData.optionData.contains(optionModifier)) {
                            // Only groups that contain the toggled option are recomputed. A group
                            // is fulfilled only when the checked count equals requiredModifiers
                            // exactly: with requiredModifiers 2, one checked gives false, two give
                            // true, three give false.
                            val check = modifierData.optionData.count { it.isChecked }
                            modifierData.isRequiredFulfilled = check == modifierData.requiredModifiers
                        }
                    }
                    // The whole list is redrawn so that fulfilment changes appear on every row.
                    adapter?.notifyDataSetChanged()
                })
        customize_order_rv.adapter = adapter
        customize_order_rv.layoutManager = LinearLayoutManager(this.context)
        apply_to_order_button.text = if (isComingFromCart) getString(R.string.food_and_bev_order_customize_cart_update_order) else getString(R.string.food_and_bev_add_to_order)
        apply_to_order_button.setOnClickListener {
            hideSoftKeyboard()
            // When this call returns true, the tap ends here and none of the order checks below
            // run.
            if (foodAndBeverageViewModel.onLocationServicesVerifiactionBannerClicked()) {
                //Do nothing
            } else {
                // The checks run in order: multiple-order support first, then required choices,
                // then menu hours. The menu-hours result arrives later through
                // menuClosedCustomizeItemObserver.
                when {
                    !isMultipleOrdersSupported -> showErrors(view, false)
                    isRequiredModifiersSelectionFulfilled() -> showErrors(view, true)
                    else -> {
                        foodAndBeverageViewModel.checkIsMenuHoursOpenFromCustomizeItem()
                    }
                }
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Scoping to the activity makes this fragment share the same view model instances, and
        // their state, with its host activity.
        foodAndBeverageViewModel = ViewModelProviders.of(requireActivity()).get(FoodAndBeverageViewModel::class.java)
        cartViewModel = ViewModelProviders.of(requireActivity()).get(FoodAndBevCartViewModel::class.java)
        // All observers are bound to the view lifecycle, so they stop when the view is destroyed
        // even though the fragment may live on.
        cartViewModel.nutritionFactsLiveData.observe(viewLifecycleOwner, nutritionInfoObserver)
        foodAndBeverageViewModel.modifiedCustomItemsInOrderLiveData.observe(viewLifecycleOwner, customizeItemOrderObserver)
        foodAndBeverageViewModel.createOrderProductSelectedLiveData.observe(viewLifecycleOwner, createOrderProductSelectedObserver)
        foodAndBeverageViewModel.specialRequestLiveData.observe(viewLifecycleOwner, specialRequestObserver)

        foodAndBeverageViewModel.noItemsAddedToOrderLiveData.observe(viewLifecycleOwner, EventObserver { error ->
            showEmptyItemError(error.first, error.second, "OK")
        })
        foodAndBeverageViewModel.menuClosedCustomizeItemLiveData.observe(viewLifecycleOwner, menuClosedCustomizeItemObserver)
        // The product load is requested only after the observers that receive its results are
        // registered.
        foodAndBeverageViewModel.getCustomItemsProductData(productId, isComingFromCart)
        foodAndBeverageViewModel.isMultipleOrdersSupportedLiveData.observe(viewLifecycleOwner, isMultipleOrdersSupportedObserver)
        foodAndBeverageViewModel.isMultipleOrdersSupported()
        foodAndBeverageViewModel.hideActivityToolbar()

        val backIcon = ContextCompat.getDrawable(requireContext(), R.drawable.ic_close_24)
        val iconColor = ContextCompat.getColor(requireContext(), R.color.colorWhite)
        val transparentColor = ContextCompat.getColor(requireContext(), R.color.colorTransparent)

        // Tints the close icon white so it matches the collapsed title colour.
        backIcon?.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP)
        (requireActivity() as FoodAndBevActivity).apply {
            setSupportActionBar(customize_toolbar)
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            supportActionBar?.setDisplayShowHomeEnabled(true)
            supportActionBar?.setHomeAsUpIndicator(backIcon)
        }
        collapsing_toolbar.title = getString(R.string.food_and_bev_customize_item_title)
        collapsing_toolbar.setCollapsedTitleTextColor(iconColor)
        // A transparent expanded title means the text appears only once the toolbar collapses.
        collapsing_toolbar.setExpandedTitleTextColor(ColorStateList.valueOf(transparentColor))
    }

    // True when at least one required modifier is not yet fulfilled
    private fun isRequiredModifiersSelectionFulfilled() =
            productToModify.requiredModifiers.isNotEmpty() && productToModify.requiredModifiers.find { !it.isRequiredFulfilled } != null

    private val isMultipleOrdersSupportedObserver = Observer<Boolean> {
        // Read by the apply button on each tap, so the latest value is always used.
        isMultipleOrdersSupported = it
    }

    private val customizeItemOrderObserver = EventObserver<List<CustomizeSection>> {
        customizeItems = it
        // A null or empty list leaves the adapter showing its previous data.
        if (customizeItems != null && customizeItems.isNullOrEmpty() != true) {
            adapter?.setData(customizeItems)
        }
    }

    private val specialRequestObserver = Observer<String> { specialRequestAdded ->
        if (specialRequestAdded != null) {
            // Null text is ignored, so the adapter keeps its last special request.
            adapter?.setSpecialRequestData(specialRequestAdded)
        }
    }

    private val nutritionInfoObserver = Observer<ApiMenuLinks?> { apiMenuLinks ->
        if (apiMenuLinks != null) {
            adapter?.setLink(apiMenuLinks)
        }
    }

    private val createOrderProductSelectedObserver = Observer<CreateOrderProductData> { productSelected ->
        productToModify = productSelected
        // Caching the product here is what isRequiredModifiersSelectionFulfilled and the
        // required-modifier callback depend on.
        adapter?.setDescriptionData(productSelected)
        // Only an exactly empty URL counts as missing. In that case the app bar is collapsed
        // without animation and given AppBarLayoutBehavior.
        if (productSelected.imageUrl != "") {
            // Skips loading the image when the fragment is no longer attached to a context.
            context?.let {
                Glide.with(it)
                        .load(productSelected.imageUrl)
                        .placeholder(R.drawable.img_placeholder_poi_marker)
                        .into(menuItemImage)
            }
        } else {
            app_bar_layout.setExpanded(false, false)
            val layoutParams = app_bar_layout.layoutParams as CoordinatorLayout.LayoutParams
            layoutParams.behavior = AppBarLayoutBehavior()
            // The layout params are assigned back so that the new behavior is applied.
            app_bar_layout.layoutParams = layoutParams
        }
    }

    private val menuClosedCustomizeItemObserver = EventObserver<String> { errorTitle ->
        if (errorTitle.isEmpty()) {
            // When editing from the cart, the entry being edited is removed before the customized
            // product is applied.
            if (isComingFromCart) cartViewModel.removeItemToEdit()
            foodAndBeverageViewModel.customizeApplyToOrderTapped(productId, isComingFromCart)
            CommerceAnalytics.reportFoodAndBevAddToOrderFromDetail()
        }
    }

    /**
     * The defaults apply only when an argument is omitted; the caller in onActivityCreated passes
     * a title, a message and the literal OK.
     */
    private fun showEmptyItemError(errorTitleMessage: String = getString(R.string.message_problem_empty_cart_title), errorMessage: String = getString(R.string.message_problem_empty_cart), buttonText: String = getString(R.string.dismiss)) {
        AlertDialog.Builder(activity)
                .setTitle(errorTitleMessage)
                .setMessage(errorMessage)
                .setPositiveButton(buttonText) { dialog, _ ->
                    dialog.dismiss()
                }
                .show()
    }

    fun handleBackPressed(): Boolean {
        // Returning false lets the caller handle back normally. Returning true means a confirm
        // dialog was shown and the back press is consumed.
        if (!foodAndBeverageViewModel.isCustomizedItemListModified()) return false
        // Bolded through Html.fromHtml so that the answer that keeps the changes stands out.
        val noAnswer = resources.getString(R.string.food_and_bev_cancel_changes_no)

        AlertDialog.Builder(activity)
                .setTitle(R.string.food_and_bev_cancel_changes)
                .setMessage(R.string.food_and_bev_cancel_changes_message)
                .setPositiveButton(R.string.food_and_bev_cancel_changes_yes) { dialog, _ ->
                    foodAndBeverageViewModel.discardChanges()
                    // Choosing yes only discards the changes and dismisses the dialog; it does not
                    // navigate anywhere.
                    dialog.dismiss()
                }
                .setNegativeButton(Html.fromHtml("<b>$noAnswer</b>")) { dialog, _ ->
                    dialog.dismiss()
                }
                .show()

        return true
    }

    private fun hideSoftKeyboard() {
        val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Uses this fragment's view token, so the keyboard hides even when the focused field sits
        // inside the list.
        imm.hideSoftInputFromWindow(view?.windowToken, 0)
    }

    private fun showErrors(view: View, requiredModifiersError: Boolean) {
        val errorMessage: String
        val errorButton: String

        // true means a required choice is unmet; false means multiple orders are not supported.
        if (requiredModifiersError) {
            errorMessage = getString(R.string.error_message_required_modifiers)
            errorButton = getString(R.string.ok_button)
        } else {
            errorMessage = getString(R.string.error_message_oustanding_order)
            errorButton = getString(R.string.dismiss)
            // Only the outstanding-order path reports an analytics event.
            CommerceAnalytics.reportSeasonPassholderDiscountErrorMessages(getString(R.string.error_message_pending_order))

        }

        // The positive button's handler is empty, so tapping it only dismisses the dialog.
        androidx.appcompat.app.AlertDialog.Builder(view.context)
                .setMessage(errorMessage)
                .setPositiveButton(errorButton) { _, _ ->
                }
                .show()
    }

    companion object {
        @JvmStatic
        fun newInstance(productId: String, isComingFromCart: Boolean) =
                CustomizeItemFragment().apply {
                    // These keys are read back in onCreate.
                    arguments = Bundle().apply {
                        putString(PRODUCT_ID, productId)
                        putBoolean(IS_COMING_FROM_CART, isComingFromCart)
                    }
                }

        /**
         * Used as the argument key for the product id, and holds the same text as TAG.
         */
        const val PRODUCT_ID = "CustomizeItemFragment"
        const val IS_COMING_FROM_CART = "isComingFromCart"
        const val TAG = "CustomizeItemFragment"
    }
}
