/*
 * Shows a delivery order's confirmation: the order number from the ORDER_ID argument, plus the
 * delivery time and place read from CommerceModule. It shares the activity-scoped
 * FoodAndBeverageViewModel, whose orderIdOrExternalIdLiveData pairs an order id with a number to
 * show. Only a pair whose first value matches this screen's id replaces the number. The screen
 * then tells the view model that it was shown.
 */
package te2.io.commerce.foodandbeverage.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import te2.io.commerce.CommerceModule
import te2.io.commerce.R
import te2.io.commerce.databinding.FoodAndBevOrderCompleteFragmentBinding
import te2.io.commerce.viewmodel.FoodAndBeverageViewModel

/**
 * The order complete screen of a venue that delivers (not a theme park): the order number and
 * when and where the order is delivered.
 */
class FoodAndBevOrderCompleteFragment : Fragment() {

    private lateinit var binding: FoodAndBevOrderCompleteFragmentBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FoodAndBevOrderCompleteFragmentBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing argument shows an empty number rather than failing.
        showOrderNumber(requireArguments().getString(ORDER_ID).orEmpty())
        binding.deliveryTimingTextView.text = CommerceModule.venueDeliveryTime
        binding.deliveryRoomTextView.text = CommerceModule.venueDeliveryDescription

        val foodAndBevViewModel = ViewModelProviders.of(requireActivity()).get(FoodAndBeverageViewModel::class.java)
        // The external order number replaces the order id once it is known
        foodAndBevViewModel.orderIdOrExternalIdLiveData.observe(viewLifecycleOwner, Observer {
            // Pairs for other orders are ignored. For example, the pair (A, "123") on the screen
            // for order A shows "123".
            if (it.first == requireArguments().getString(ORDER_ID)) showOrderNumber(it.second)
        })
        foodAndBevViewModel.orderCompleteScreenDisplayed()
    }

    private fun showOrderNumber(orderNumber: String) {
        binding.orderNumberTextView.text = getString(R.string.food_and_bev_order_complete_order_number, orderNumber)
    }

    companion object {
        private const val ORDER_ID = "ORDER_ID"

        /**
         * Use newInstance so the order id is in the arguments; onViewCreated calls
         * requireArguments(), which throws when none are set.
         */
        @JvmStatic
        fun newInstance(orderId: String) = FoodAndBevOrderCompleteFragment().apply {
            arguments = Bundle().apply { putString(ORDER_ID, orderId) }
        }
    }
}
