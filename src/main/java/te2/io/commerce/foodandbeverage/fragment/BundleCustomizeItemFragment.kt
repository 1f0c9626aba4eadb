/*
 * Shows a bundle customization screen. The fragment inflates its layout, builds a list adapter
 * whose actions go to the customize view model, and sets up a collapsing toolbar with a tinted
 * close icon. It then observes the view model's screen state. While loading it shows a spinner.
 * When active it shows the product image, the apply button and the section list. When required
 * modifiers are missing it shows a dialog. Both view models are scoped to the activity, so this
 * state is shared with other screens of that activity, and nutrition link events are passed on to
 * the food and beverage view model.
 */
package te2.io.commerce.foodandbeverage.fragment

import android.content.Context
import android.graphics.PorterDuff
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AlertDialog
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import com.renvodex.te2.core.livedata.EventObserver
import te2.io.commerce.R
import te2.io.commerce.databinding.CustomizeItemFragmentBinding
import te2.io.commerce.foodandbeverage.AppBarLayoutBehavior
import te2.io.commerce.foodandbeverage.activity.FoodAndBevActivity
import te2.io.commerce.foodandbeverage.adapter.BundleCustomizeAdapter
import te2.io.commerce.foodandbeverage.model.BundleCustomizeScreenActiveState
import te2.io.commerce.foodandbeverage.model.BundleCustomizeScreenErrorRequiredModifiersState
import te2.io.commerce.foodandbeverage.model.BundleCustomizeScreenLoadingState
import te2.io.commerce.foodandbeverage.model.BundleSaveCustomizationsButtonPressed
import te2.io.commerce.foodandbeverage.model.CreateOrderProductData
import te2.io.commerce.viewmodel.BundleCustomizeViewModel
import te2.io.commerce.viewmodel.FoodAndBeverageViewModel

class BundleCustomizeItemFragment : Fragment() {

    companion object {
        @JvmStatic
        fun newInstance() = BundleCustomizeItemFragment()
        const val TAG = "BundleCustomizeItemFragment"
    }

    private val foodAndBeverageViewModel: FoodAndBeverageViewModel by activityViewModels()
    private val customizeViewModel: BundleCustomizeViewModel by activityViewModels()

    private lateinit var binding: CustomizeItemFragmentBinding
    /**
     * Nullable because it is only built in onViewCreated, and a new one is made each time the view
     * is created.
     */
    private var customizeAdapter: BundleCustomizeAdapter? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Passing false for attachToParent leaves it to the fragment manager to add the root view
        // to the container.
        binding = CustomizeItemFragmentBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Every adapter action goes straight to resolveAction, so the view model alone decides the
        // next screen state.
        customizeAdapter = BundleCustomizeAdapter(view.context) { action ->
            customizeViewModel.resolveAction(action)
        }

        binding.customizeOrderRv.apply {
            adapter = customizeAdapter
            layoutManager = LinearLayoutManager(context)
        }

        // Must run after binding is inflated, since it reads the toolbar views from it.
        displayToolbar()

        // Observers are bound to viewLifecycleOwner, so they are removed when the view is
        // destroyed. They are added once per view, so a resume replays no state.
        customizeViewModel.bundleDetailScreenStateLiveData.observe(viewLifecycleOwner) {
            // Only the active state hides the progress bar; the error state leaves it as it was,
            // and any unmatched state changes nothing.
            when(it) {
                is BundleCustomizeScreenActiveState -> displayScreenData(it)
                BundleCustomizeScreenLoadingState -> binding.bundleProgressBar.visibility = View.VISIBLE
                is BundleCustomizeScreenErrorRequiredModifiersState -> showErrors(binding.root, R.string.error_message_required_modifiers, R.string.ok_button)
            }
        }

        customizeViewModel.openNutritionLinkLiveData.observe(viewLifecycleOwner, EventObserver {
            // Null payloads are dropped, so only a real URL is forwarded.
            it?.let { url -> foodAndBeverageViewModel.openNutritionLink(url) }
        })
    }

    private fun displayToolbar() {
        // The activity's toolbar is hidden so that this fragment's own toolbar can become the
        // support action bar.
        foodAndBeverageViewModel.hideActivityToolbar()
        val backArrow = ContextCompat.getDrawable(requireContext(), R.drawable.ic_close_24)
        val color = ContextCompat.getColor(requireContext(), R.color.colorWhite)
        val emptyColor = ContextCompat.getColor(requireContext(), R.color.colorTransparent)

        // SRC_ATOP keeps the icon's shape and paints its opaque pixels white.
        backArrow?.setColorFilter(
            color,
            PorterDuff.Mode.SRC_ATOP
        )

        (requireActivity() as FoodAndBevActivity).setSupportActionBar(binding.customizeToolbar)
        (requireActivity() as FoodAndBevActivity).supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
            setHomeAsUpIndicator(backArrow)
        }

        binding.collapsingToolbar.apply {
            // The expanded title color is transparent, so the title is invisible while the bar is
            // expanded and white once it collapses.
            title = " "
            setCollapsedTitleTextColor(color)
            setExpandedTitleTextColor(ColorStateList.valueOf(emptyColor))
        }
    }

    private fun displayScreenData(bundleDetailScreenState: BundleCustomizeScreenActiveState) {
        val bundleData = bundleDetailScreenState.bundleCustomizeScreenData
        binding.bundleProgressBar.visibility = View.GONE
        // Menu Item Screen Data
        bundleData.customizeWrapper.product.let { product ->
            displayImage(product)
        }
        // The click listener is replaced, not added, each time an active state arrives.
        binding.applyToOrderButton.apply {
            text = getString(R.string.bundle_food_and_bev_customize_cta)
            setOnClickListener {
                hideSoftKeyboard()
                customizeViewModel.resolveAction(BundleSaveCustomizationsButtonPressed)
            }
        }
        // Customize selections data
        customizeAdapter?.submitList(bundleData.customizeSectionList)
    }

    private fun displayImage(productData: CreateOrderProductData) {
        // If imageUrl is not empty, Glide loads it and shows a placeholder until it arrives.
        // Otherwise the app bar is collapsed without animation and given AppBarLayoutBehavior.
        if (productData.imageUrl != "") {
            Glide.with(requireContext())
                .load(productData.imageUrl)
                .placeholder(R.drawable.img_placeholder_poi_marker)
                .into(binding.menuItemImage)
        } else {
            binding.appBarLayout.apply {
                setExpanded(false, false)
                val params = layoutParams as CoordinatorLayout.LayoutParams
                params.behavior = AppBarLayoutBehavior()
                // Reassigning layoutParams makes the view apply the new behavior.
                layoutParams = params
            }
        }
    }

    private fun hideSoftKeyboard() {
        val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Uses the fragment view's window token, so the keyboard is closed for the window this
        // screen belongs to.
        imm.hideSoftInputFromWindow(view?.windowToken, 0)
    }

    private fun showErrors(view: View, errorMessage: Int, buttonText: Int) {
        // The positive button's handler is empty, so pressing it only dismisses the dialog.
        AlertDialog.Builder(view.context)
            .setMessage(errorMessage)
            .setPositiveButton(buttonText) { _, _ -> }
            .show()
    }

}
