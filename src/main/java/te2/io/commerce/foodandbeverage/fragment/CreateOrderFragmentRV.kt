/*
 * Shows the products of one menu category in a RecyclerView and forwards each product action to
 * activity-scoped view models. newInstance stores the category id in the arguments, and onCreate
 * reads it back. onCreateView builds the adapter with five callbacks, and these use
 * foodAndBeverageViewModel, which is only assigned in onActivityCreated. onActivityCreated
 * registers observers that filter the category list into the adapter and track multiple-order
 * support. The other observers show or hide the location banner, add an item to the cart when a
 * menu-closed event arrives, and set a price disclaimer footer.
 */
package te2.io.commerce.foodandbeverage.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renvodex.te2.core.livedata.EventObserver
import te2.io.commerce.CommerceAnalytics
import te2.io.commerce.R
import te2.io.commerce.foodandbeverage.adapter.CreateOrderRecyclerViewAdapter
import te2.io.commerce.foodandbeverage.model.CreateOrderCategory
import te2.io.commerce.foodandbeverage.model.CreateOrderProductData
import te2.io.commerce.foodandbeverage.rest.ApiMenuContent
import te2.io.commerce.viewmodel.BundleViewModel
import te2.io.commerce.viewmodel.FoodAndBeverageViewModel

class CreateOrderFragmentRV : Fragment() {

    /**
     * Only a category whose id equals this value is displayed; if it is null, only a category with
     * a null id can match.
     */
    private var categoryId: String? = null
    /**
     * Holds the last single-category list shown, so a new view's adapter can be filled from it
     * before LiveData emits again.
     */
    private var productsList: List<CreateOrderCategory>? = null
    /**
     * Assigned in onActivityCreated; adapter callbacks and observers that run earlier would throw
     * UninitializedPropertyAccessException.
     */
    private lateinit var foodAndBeverageViewModel: FoodAndBeverageViewModel
    private val bundleViewModel: BundleViewModel by activityViewModels()
    private var adapter: CreateOrderRecyclerViewAdapter? = null
    private var recyclerView: RecyclerView? = null
    /**
     * Mirrors whether the location banner is visible and is passed to the adapter after every
     * banner update.
     */
    private var isLocationServicesDisabled = false
    /**
     * Stays false until isMultipleOrdersSupportedLiveData emits, so an add-to-order tap before
     * then shows the outstanding-order dialog.
     */
    private var isMultipleOrdersSupported = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let { bundle ->
            categoryId = bundle.getString(CATEGORY_ID)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val result = inflater.inflate(R.layout.fragment_create_order_rv, container, false)
        recyclerView = result.findViewById(R.id.create_order_rv)
        recyclerView?.apply {
            // The callbacks are positional: select, options modified, customize, add to order,
            // build meal combo.
            adapter = CreateOrderRecyclerViewAdapter(
                context,
                { item -> foodAndBeverageViewModel.createOrderProductDataSelected(item) },
                { item -> foodAndBeverageViewModel.createOrderProductOptionsModified(item) },
                { item -> foodAndBeverageViewModel.customizeItemTapped(item.id) },
                { item ->
                    if (!foodAndBeverageViewModel.onLocationServicesVerifiactionBannerClicked()) {
                        // Reached only when the banner-click check returned false, so location
                        // verification takes precedence over the order and modifier checks.
                        if (!isMultipleOrdersSupported) {
                            // if multiple orders are not supported we display an error message.
                            showErrors(
                                result,
                                R.string.error_message_oustanding_order,
                                R.string.dismiss
                            )
                            CommerceAnalytics.reportSeasonPassholderDiscountErrorMessages(getString(R.string.error_message_pending_order))
                        } else {
                            // if the product has required modifiers, check if the user has selected
                            // all modifiers
                            val requiredModifiers = item.requiredModifiers
                            // A null or empty list passes; with two required modifiers where one
                            // is unfulfilled, the dialog is shown and menu hours are not checked.
                            if (!requiredModifiers.isNullOrEmpty() && !requiredModifiers.all { it.isRequiredFulfilled }) {
                                showErrors(
                                    result,
                                    R.string.error_message_required_modifiers,
                                    R.string.ok_button
                                )
                            } else {
                                // checks if the menu hours of the selected item are open
                                foodAndBeverageViewModel.checkIsMenuHoursOpen(item)
                            }
                        }
                    }
                },
                { item ->
                    bundleViewModel.buildMealComboTapped(item)
                    // The bundle view model receives the item first, and the food view model is
                    // then notified without it.
                    foodAndBeverageViewModel.buildMealComboTapped()
                }
            ).also { this@CreateOrderFragmentRV.adapter = it }
            layoutManager = LinearLayoutManager(this@CreateOrderFragmentRV.context)
            // No change animations run when setData or setLocationServices rebinds rows.
            itemAnimator = null
        }
        return result
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Activity scope shares this view model's state with other fragments of the same activity.
        foodAndBeverageViewModel =
            ViewModelProviders.of(requireActivity()).get(FoodAndBeverageViewModel::class.java)

        // Replays the cached category into the new adapter before the LiveData observer is
        // attached.
        productsList?.let { createOrderListObserver.onChanged(it) }
        foodAndBeverageViewModel.createOrderCategoryListLiveData.observe(viewLifecycleOwner, createOrderListObserver)
        foodAndBeverageViewModel.createOrderScreenDisplayed()
        foodAndBeverageViewModel.isMultipleOrdersSupportedLiveData.observe(viewLifecycleOwner, isMultipleOrdersSupportedObserver)
        foodAndBeverageViewModel.locationServicesVerificationMessageLiveData.observe(
            viewLifecycleOwner,
            locationServicesVerificationObserver
        )
        // Requested after its observer is registered, so the result reaches
        // isMultipleOrdersSupportedObserver.
        foodAndBeverageViewModel.isMultipleOrdersSupported()
        foodAndBeverageViewModel.reportItemSelectionScreenDisplayed()
        foodAndBeverageViewModel.menuClosedLiveData.observe(viewLifecycleOwner, menuClosedObserver)
        foodAndBeverageViewModel.menuDynamicContentLiveData.observe(viewLifecycleOwner, dynamicDisclaimerObserver)
    }

    private val createOrderListObserver = Observer<List<CreateOrderCategory>?> {
        it?.apply {
            // Only the first match is kept, so duplicate ids show one category.
            val filteredList = filter { it.id == categoryId }
            // With no match, the adapter keeps its previous data and productsList is left
            // unchanged.
            val item = filteredList.firstOrNull() ?: return@Observer
            val category = listOf(item)
            // The adapter always receives a list of exactly one category.
            adapter?.setData(category, foodAndBeverageViewModel.isThemePark)
            productsList = category
        }
    }

    private val isMultipleOrdersSupportedObserver = Observer<Boolean> {
        isMultipleOrdersSupported = it
    }

    private val locationServicesVerificationObserver = Observer<String?> { message ->
        val textView = view?.findViewById<TextView>(R.id.location_services_tv)
        // A null or empty message hides the banner and marks location services as enabled.
        if (!message.isNullOrEmpty()) {
            textView?.visibility = View.VISIBLE
            textView?.text = message
            textView?.setOnClickListener {
                // The returned Boolean is ignored here, unlike in the add-to-order callback.
                foodAndBeverageViewModel.onLocationServicesVerifiactionBannerClicked()
            }
            isLocationServicesDisabled = true
        } else {
            textView?.visibility = View.GONE
            isLocationServicesDisabled = false
        }
        adapter?.setLocationServices(isLocationServicesDisabled)
    }

    private val menuClosedObserver = EventObserver<Pair<String?, CreateOrderProductData>> {
        val finalChoice = it.first
        val cartOrderItem = it.second
        // Adds only when the first value is null or empty: ("", item) adds the item, while ("x",
        // item) does nothing.
        if (finalChoice.isNullOrEmpty() && cartOrderItem != null) {
            // The bundle detail screen closes only if the add succeeds, but the analytics event is
            // reported either way.
            if (foodAndBeverageViewModel.addProductToCart(cartOrderItem, false)) {
                bundleViewModel.closeBundleDetailScreenMutable()
            }
            CommerceAnalytics.reportFoodAndBevAddToOrderFromMenu()
        }
    }

    private val dynamicDisclaimerObserver: Observer<ApiMenuContent?> = Observer {
        it?.let {
            it.priceDisclaimer?.let {
                // An empty disclaimer leaves any existing footer in place.
                if (it.isNotEmpty()) adapter?.footer = it
            }
        }
    }

    /**
     * Displays an error dialog with the given message and a positive button that dismisses it.
     */
    private fun showErrors(
        /**
         * result view that the error messages are going to be displayed on
         */
        result: View,
        /**
         * error message
         */
        errorMessage: Int,
        /**
         * message action
         */
        positiveButtonText: Int
    ) {
        // The positive button's listener does nothing, so tapping it only dismisses the dialog.
        AlertDialog.Builder(result.context)
            .setMessage(errorMessage)
            .setPositiveButton(positiveButtonText) { _, _ -> }
            .show()
    }

    companion object {
        private const val CATEGORY_ID = "categoryId"
        @JvmStatic
        fun newInstance(categoriesId: String): CreateOrderFragmentRV {
            return CreateOrderFragmentRV().apply {
                arguments = Bundle().apply {
                    putString(CATEGORY_ID, categoriesId)
                }
            }
        }
    }
}
