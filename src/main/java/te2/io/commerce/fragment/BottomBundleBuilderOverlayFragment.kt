/*
 * Bottom sheet for picking one product from a bundle product group held in the activity-scoped
 * BundleViewModel. onViewCreated takes a copy of the wrapper from the overlay LiveData, marks the
 * product that matches itemIdSelected, and lists the products in a RecyclerView. The
 * call-to-action shows an error while nothing is selected. Otherwise it hands the wrapper to the
 * view model as SaveBundleSelectedItem and closes the sheet.
 */
package te2.io.commerce.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import te2.io.commerce.R
import te2.io.commerce.databinding.BundleBuilderOverlayBinding
import te2.io.commerce.foodandbeverage.adapter.BundleSelectAdapter
import te2.io.commerce.foodandbeverage.model.BundleBuilderOverlayWrapper
import te2.io.commerce.foodandbeverage.model.SaveBundleSelectedItem
import te2.io.commerce.viewmodel.BundleViewModel

class BottomBundleBuilderOverlayFragment :BottomSheetDialogFragment() {

    private lateinit var binding :BundleBuilderOverlayBinding
    private lateinit var bundleProductGroupWrapper :BundleBuilderOverlayWrapper
    private lateinit var selectAdapter :BundleSelectAdapter
    private val bundleViewModel :BundleViewModel by activityViewModels()


    override fun onCreateView(inflater :LayoutInflater, container :ViewGroup?, savedInstanceState :Bundle?) :View {
        binding = BundleBuilderOverlayBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view :View, savedInstanceState :Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // peekContent reads the pending value without consuming it; if there is none, setup stops
        // here and the buttons, list and title stay unset.
        bundleProductGroupWrapper = bundleViewModel.displayOverlaySelectBundleLivaData.value?.peekContent()?.copy() ?: return
        // Only the product whose id equals itemIdSelected starts as selected and all others are
        // cleared; with itemIdSelected 7 and products 5, 7 and 9, only 7 is marked.
        bundleProductGroupWrapper.bundleProductGroup.products?.forEach { product ->
            product.selected = (bundleProductGroupWrapper.itemIdSelected == product.id)
        }
        bundleProductGroupWrapper.bundleProductGroup.products?.let {
            selectAdapter = BundleSelectAdapter(it) {
                // A new selection clears the "nothing selected" error
                binding.bundleBuilderOverlayError.visibility = View.GONE
            }
            binding.bundleBuilderOverlayRv.adapter = selectAdapter
            binding.bundleBuilderOverlayRv.layoutManager = LinearLayoutManager(context)
        }
        // Nothing is saved until isAnySelected holds; the error shown here stays visible until the
        // adapter's selection callback hides it.
        binding.bundleBuilderOverlayCta.setOnClickListener {
            if (!bundleProductGroupWrapper.isAnySelected()) {
                binding.bundleBuilderOverlayError.visibility = View.VISIBLE
            } else {
                bundleViewModel.resolveAction(SaveBundleSelectedItem(bundleProductGroupWrapper))
                dismiss()
            }
        }
        binding.bundleBuilderOverlayDismiss.setOnClickListener {
            dismiss()
        }
        // The group's displayName is formatted into the localized title string.
        binding.bundleBuilderOverlayTitle.text = getString(R.string.bundle_food_and_bev_select_title, bundleProductGroupWrapper.bundleProductGroup.displayName)
    }

    companion object {
        const val TAG = "BottomBundleBuilderOverlayFragment"

        fun newInstance() :BottomBundleBuilderOverlayFragment = BottomBundleBuilderOverlayFragment()
    }
}
