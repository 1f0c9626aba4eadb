/*
 * Renders the detail screen for a bundle product: a header image or fallback title, a list of
 * bundle sections and one button that either adds the bundle to the order or updates it in the
 * cart. Taps in the list and on the button go to BundleViewModel.resolveAction, and the add or
 * update events it emits come back here to be checked before FoodAndBeverageViewModel takes over.
 * All four view models are scoped to the activity, so their state is shared with the activity's
 * other screens. The adapter is created in onViewCreated, which runs before onActivityCreated
 * registers the observers that fill it.
 */
package te2.io.commerce.foodandbeverage.fragment

import android.app.AlertDialog
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import com.renvodex.te2.core.livedata.EventObserver
import te2.io.commerce.CommerceAnalytics
import te2.io.commerce.R
import te2.io.commerce.databinding.CustomizeItemFragmentBinding
import te2.io.commerce.foodandbeverage.AppBarLayoutBehavior
import te2.io.commerce.foodandbeverage.activity.FoodAndBevActivity
import te2.io.commerce.foodandbeverage.adapter.BundleDetailAdapter
import te2.io.commerce.foodandbeverage.model.BundleAddToOrderButtonPressed
import te2.io.commerce.foodandbeverage.model.BundleDetailScreenActiveState
import te2.io.commerce.foodandbeverage.model.BundleDetailScreenLoadingState
import te2.io.commerce.foodandbeverage.model.BundleUpdateToOrderButtonPressed
import te2.io.commerce.foodandbeverage.model.CreateOrderProductData
import te2.io.commerce.foodandbeverage.orderhistory.OrderHistoryItem
import te2.io.commerce.viewmodel.BundleCustomizeViewModel
import te2.io.commerce.viewmodel.BundleViewModel
import te2.io.commerce.viewmodel.FoodAndBevCartViewModel
import te2.io.commerce.viewmodel.FoodAndBeverageViewModel

/**
 * Gets its content only from activity-scoped view models, so newInstance passes no arguments.
 */
class BundleDetailFragment : Fragment() {
    companion object {
        const val TAG = "bundleDetailFragment"

        @JvmStatic
        fun newInstance(): BundleDetailFragment {
            return BundleDetailFragment()
        }
    }

    /**
     * Assigned in onCreateView; any use before that throws, so it is only read from onViewCreated
     * onward.
     */
    private lateinit var binding: CustomizeItemFragmentBinding
    /**
     * activityViewModels returns the instance held by the host activity, so these objects outlive
     * this fragment and are shared with sibling fragments.
     */
    private val foodAndBeverageViewModel: FoodAndBeverageViewModel by activityViewModels()
    private val bundleViewModel: BundleViewModel by activityViewModels()
    private val cartViewModel: FoodAndBevCartViewModel by activityViewModels()
    private val bundleCustomizeViewModel: BundleCustomizeViewModel by activityViewModels()
    /**
     * Nullable so displayScreenData can call submitList with a null-safe call.
     */
    private var bundleDetailAdapter: BundleDetailAdapter? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = CustomizeItemFragmentBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // List rows report their actions through this callback to the same resolveAction entry
        // point that the apply button uses.
        bundleDetailAdapter = BundleDetailAdapter(view.context) {
            bundleViewModel.resolveAction(it)
        }
        binding.customizeOrderRv.apply {
            adapter = bundleDetailAdapter
            layoutManager = LinearLayoutManager(context)
        }

        displayToolbar()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Each add event is handled once. When the banner check returns true, nothing else
        // happens. When multiple orders are not supported, an error is shown and reported.
        // Otherwise the required modifiers decide between the menu-hours check and an error.
        bundleViewModel.addBundleToCartLiveData.observe(viewLifecycleOwner, EventObserver { bundleData ->
            if (!foodAndBeverageViewModel.onLocationServicesVerifiactionBannerClicked()) {
                if (!foodAndBeverageViewModel.multipleOrdersSupported) {
                    showErrors(binding.root, R.string.error_message_oustanding_order, R.string.dismiss)
                    CommerceAnalytics.reportSeasonPassholderDiscountErrorMessages(getString(R.string.error_message_pending_order))
                } else {
                    // A null or empty list passes; otherwise every entry must be fulfilled. For
                    // example, with two required modifiers where one is unfulfilled, all returns
                    // false and the required-modifiers dialog appears.
                    if (bundleData.requiredModifiers.isNullOrEmpty() || bundleData.requiredModifiers.all { requiredModifier -> requiredModifier.isRequiredFulfilled }) {
                        foodAndBeverageViewModel.checkIsMenuHoursOpen(bundleData)
                    } else {
                        showErrors(binding.root, R.string.error_message_required_modifiers, R.string.ok_button)
                    }
                }
            }
        })

        // Same checks as the add path, but the whole pair is forwarded so the menu-hours check for
        // an update gets both parts.
        bundleViewModel.updateBundleToCartLiveData.observe(viewLifecycleOwner, EventObserver { bundlePair ->
            val bundleProductData = bundlePair.first
            if (!foodAndBeverageViewModel.onLocationServicesVerifiactionBannerClicked()) {
                if (!foodAndBeverageViewModel.multipleOrdersSupported) {
                    showErrors(binding.root, R.string.error_message_oustanding_order, R.string.dismiss)
                    CommerceAnalytics.reportSeasonPassholderDiscountErrorMessages(getString(R.string.error_message_pending_order))
                } else {
                    if (bundleProductData.requiredModifiers.isNullOrEmpty() || bundleProductData.requiredModifiers.all { requiredModifier -> requiredModifier.isRequiredFulfilled }) {
                        foodAndBeverageViewModel.checkIsMenuHoursOpenFromUpdateBundle(bundlePair)
                    } else {
                        showErrors(binding.root, R.string.error_message_required_modifiers, R.string.ok_button)
                    }
                }
            }

        })

        // This observer does not go through EventObserver, so it forwards the wrapper on every
        // delivery of the value, not only the first.
        bundleViewModel.displayCustomizeBundleLivaData.observe(viewLifecycleOwner) {
            val bundleCustomizeWrapper = it.peekContent()

            bundleCustomizeViewModel.customizeBundleItemTapped(bundleCustomizeWrapper)
        }

        // Only the two listed states are handled. The progress bar shown for loading is hidden
        // again in displayScreenData.
        bundleViewModel.bundleDetailScreenStateLiveData.observe(viewLifecycleOwner) { bundleDetailScreenState ->
            when (bundleDetailScreenState) {
                is BundleDetailScreenActiveState -> {
                    displayScreenData(bundleDetailScreenState)
                }
                BundleDetailScreenLoadingState -> {
                    binding.bundleProgressBar.visibility = View.VISIBLE
                }
            }
        }

        // A null URI is dropped without any feedback.
        bundleViewModel.openNutritionLinkLiveData.observe(viewLifecycleOwner, EventObserver { uri ->
            uri?.let {
                foodAndBeverageViewModel.openNutritionLink(uri)
            }
        })

        foodAndBeverageViewModel.menuClosedCustomizeBundleItemLiveData.observe(viewLifecycleOwner, menuClosedCustomizeItemObserver)

        foodAndBeverageViewModel.noItemsAddedToOrderLiveData.observe(viewLifecycleOwner, EventObserver {
            showEmptyItemError(it.first, it.second, "OK")
        })
    }

    /**
     * Property initializers run when the fragment is constructed, so this observer already exists
     * when onActivityCreated registers it. It removes the cart item being edited before applying
     * the bundle.
     */
    private val menuClosedCustomizeItemObserver = EventObserver<Pair<CreateOrderProductData, OrderHistoryItem>> { bundleDataVendorPair ->
        cartViewModel.removeItemToEditBundle(bundleDataVendorPair)
        foodAndBeverageViewModel.customizeApplyToOrderTappedBundle(bundleDataVendorPair)
        CommerceAnalytics.reportFoodAndBevAddToOrderFromDetail()
    }

    /**
     * The defaults fall back to the empty-cart strings. The observer above supplies all three
     * arguments, so the defaults are not used there.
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

    /**
     * Hides the activity's toolbar and installs this layout's toolbar as the support action bar,
     * with a close icon in place of the up arrow.
     */
    private fun displayToolbar() {
        foodAndBeverageViewModel.hideActivityToolbar()
        val closeDrawable = ContextCompat.getDrawable(requireContext(), R.drawable.ic_close_24)
        val enabledColor = ContextCompat.getColor(requireContext(), R.color.colorWhite)
        val transparentColor = ContextCompat.getColor(requireContext(), R.color.colorTransparent)
        // The null-safe call skips tinting if the drawable cannot be loaded. SRC_ATOP recolours
        // the icon's opaque pixels white.
        closeDrawable?.setColorFilter(enabledColor, PorterDuff.Mode.SRC_ATOP)

        (requireActivity() as FoodAndBevActivity).setSupportActionBar(binding.customizeToolbar)
        (requireActivity() as FoodAndBevActivity).supportActionBar?.let {
            it.setDisplayHomeAsUpEnabled(true)
            it.setDisplayShowHomeEnabled(true)
            it.setHomeAsUpIndicator(closeDrawable)
        }

        binding.collapsingToolbar.apply {
            title = " " // a single space rather than an empty title
            setCollapsedTitleTextColor(enabledColor)
            // A transparent expanded title means the title can only be seen once the bar
            // collapses.
            setExpandedTitleTextColor(ColorStateList.valueOf(transparentColor))
        }
    }

    /**
     * Returns true when it has shown the discard dialog, and false when nothing was modified, so
     * the caller can fall back to default back handling.
     */
    fun handleBackPressed(): Boolean {
        if (bundleViewModel.isModified()) {
            val noString = resources.getString(R.string.food_and_bev_cancel_changes_no)
            AlertDialog.Builder(activity)
                    .setTitle(R.string.food_and_bev_cancel_changes)
                    .setMessage(R.string.food_and_bev_cancel_changes_message)
                    .setPositiveButton(R.string.food_and_bev_cancel_changes_yes) { dialog, _ ->
                        foodAndBeverageViewModel.discardChanges()
                        dialog.dismiss()
                    }.setNegativeButton(Html.fromHtml("<b>$noString</b>")) { dialog, _ ->
                        dialog.dismiss()
                    }.show()
            return true
        }
        return false
    }

    /**
     * Called on every active state, so the button label and listener are rebuilt each time and
     * reflect the latest isComingFromCart value.
     */
    private fun displayScreenData(bundleDetailScreenState: BundleDetailScreenActiveState) {
        val screenData = bundleDetailScreenState.bundleDetailScreenData
        binding.bundleProgressBar.visibility = View.GONE
        displayImage(screenData.productData)
        binding.apply {
            // Coming from the cart turns the button into an update that sends
            // BundleUpdateToOrderButtonPressed. Otherwise it sends BundleAddToOrderButtonPressed,
            // and the matching LiveData above runs the checks.
            if (screenData.isComingFromCart) {
                applyToOrderButton.text = getString(R.string.food_and_bev_order_customize_cart_update_order)
                applyToOrderButton.setOnClickListener {
                    bundleViewModel.resolveAction(BundleUpdateToOrderButtonPressed)
                }
            } else {
                applyToOrderButton.text = getString(R.string.food_and_bev_add_to_order)
                applyToOrderButton.setOnClickListener {
                    bundleViewModel.resolveAction(BundleAddToOrderButtonPressed)
                }
            }
        }
        // Replaces the adapter's list with the current sections each time the state is delivered.
        bundleDetailAdapter?.submitList(screenData.getSectionList())
    }

    private fun displayImage(productData: CreateOrderProductData) {
        // A non-empty URL is loaded with Glide, which shows the placeholder until the image
        // arrives. An empty URL takes the no-image branch instead.
        if (productData.imageUrl != "") {
            val requestBuilder = Glide.with(requireContext()).load(productData.imageUrl).placeholder(R.drawable.img_placeholder_poi_marker)
            requestBuilder.into(binding.menuItemImage)
        } else {
            // No image available, set the image to expand be false and set custom title
            binding.appBarLayout.setExpanded(false, false)
            // The behavior is changed through a copy of the layout params and then reassigned, so
            // the new AppBarLayoutBehavior is applied to the bar.
            val params = binding.appBarLayout.layoutParams as CoordinatorLayout.LayoutParams
            params.behavior = AppBarLayoutBehavior()
            binding.appBarLayout.layoutParams = params
            binding.collapsingToolbar.title = getString(R.string.bundle_food_and_bev_order_build_meal_combo)
        }
    }

    /**
     * The button's empty listener adds no action, so the dialog button only closes the dialog.
     */
    private fun showErrors(view: View, errorMessage: Int, buttonText: Int) {
        androidx.appcompat.app.AlertDialog.Builder(view.context)
                .setMessage(errorMessage)
                .setPositiveButton(buttonText) { _, _ ->

                }
                .show()
    }
}
