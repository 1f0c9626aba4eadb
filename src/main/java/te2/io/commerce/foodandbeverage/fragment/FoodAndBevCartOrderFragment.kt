/*
 * Shows the user's cart as a list built by OrderDetailAdapter, with the cart total and a checkout
 * button. The adapter's callbacks send edit, remove and discount actions to view models shared
 * with the activity. Observers on their LiveData reload the list, refresh the total from
 * Cart.apiSum and hide the loading overlay. The adapter is built in onViewCreated, before
 * onActivityCreated assigns the view models. Its callbacks read the view models only when tapped,
 * which is why this order works.
 */
package te2.io.commerce.foodandbeverage.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renvodex.te2.core.livedata.Event
import com.renvodex.te2.core.livedata.EventObserver
import java.util.Locale
import te2.io.commerce.Cart
import te2.io.commerce.CommerceAnalytics
import te2.io.commerce.CommerceRepository
import te2.io.commerce.R
import te2.io.commerce.foodandbeverage.model.OrderSuccessStatus
import te2.io.commerce.foodandbeverage.orderhistory.OrderDetailAdapter
import te2.io.commerce.foodandbeverage.orderhistory.OrderHistoryListItem
import te2.io.commerce.viewmodel.BundleViewModel
import te2.io.commerce.viewmodel.FoodAndBevCartViewModel
import te2.io.commerce.viewmodel.FoodAndBevDiscountsViewModel
import te2.io.commerce.viewmodel.FoodAndBeverageViewModel

/**
 * Fragment displaying the contents of the user's cart.
 */
class FoodAndBevCartOrderFragment : Fragment() {

    private lateinit var foodAndBevViewModel: FoodAndBeverageViewModel
    private lateinit var discountsViewModel: FoodAndBevDiscountsViewModel
    private lateinit var cartViewModel: FoodAndBevCartViewModel
    private val bundleViewModel: BundleViewModel by activityViewModels()

    /**
     * Stays null until onViewCreated runs; observers call it with ?. so an event that arrives
     * earlier is dropped.
     */
    private var orderDetailAdapter: OrderDetailAdapter? = null

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.order_history_detail_fragment, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Scoped to the activity, so these instances and their data are shared with other
        // fragments of the same activity.
        foodAndBevViewModel = ViewModelProviders.of(requireActivity()).get(FoodAndBeverageViewModel::class.java)
        discountsViewModel = ViewModelProviders.of(requireActivity()).get(FoodAndBevDiscountsViewModel::class.java)
        cartViewModel = ViewModelProviders.of(requireActivity()).get(FoodAndBevCartViewModel::class.java)

        // Observers are registered before getCartItemsList so that the loaded list reaches
        // cartOrderItemsObserver; they are tied to viewLifecycleOwner and stop when the view is
        // destroyed.
        cartViewModel.cartOrderItemsLiveData.observe(viewLifecycleOwner, cartOrderItemsObserver)
        cartViewModel.isCartSuccesfulyUpdatedLiveData.observe(viewLifecycleOwner, isCartSuccesfulyUpdatedObserver)
        cartViewModel.getCartItemsList()

        // The same observer instance is attached to two LiveData sources. LiveData throws when one
        // observer is added again under a different owner, and a recreated view brings a new
        // viewLifecycleOwner. Removing it first avoids that.
        discountsViewModel.updateOrderStatus.removeObserver(updateOrderStatusObserver)
        discountsViewModel.updateOrderStatus.observe(viewLifecycleOwner, updateOrderStatusObserver)
        foodAndBevViewModel.updateOrderStatusLiveData.removeObserver(updateOrderStatusObserver)
        foodAndBevViewModel.updateOrderStatusLiveData.observe(viewLifecycleOwner, updateOrderStatusObserver)

        foodAndBevViewModel.itemAddedToCartLiveData.observe(viewLifecycleOwner, itemAddedToCartObserver)

        cartViewModel.analyticsCartScreenShowed()

        // The total is re-read from Cart.apiSum after every change below, because the fragment
        // keeps no copy of it.
        view!!.findViewById<TextView>(R.id.textViewCartAmount).text = CommerceRepository.formatCurrency(Cart.apiSum, CommerceRepository.CART_CURRENCY, Locale.getDefault())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<Button>(R.id.food_and_bev_checkout_button).setOnClickListener {
            foodAndBevViewModel.continueToBillingTapped()
            CommerceAnalytics.reportFoodAndBevTappedCheckout()
        }
        // The five lambdas are positional: apply a pass discount, remove a discount, edit a line,
        // remove a line, and line-item selection for discounts.
        orderDetailAdapter = OrderDetailAdapter(view.context, {
            foodAndBevViewModel.continueToApplyDiscount()
            foodAndBevViewModel.seasonPassholderDiscountTapped()
            cartViewModel.analyticsApplyAPassDiscountsTapped()
        }, {
            // The overlay blocks input during the asynchronous call; in this class only
            // isCartSuccesfulyUpdatedObserver sets it back to GONE.
            this@FoodAndBevCartOrderFragment.view!!.findViewById<Group>(R.id.loading_container).visibility = View.VISIBLE
            cartViewModel.removeDiscount(it)
        }, {
            // A bundle is edited from its catalogue data, copied with isUpdating set and the
            // line's server groups. If findBundleProductData returns null, nothing is edited, but
            // the analytics event below is still reported.
            if (it.isBundle) {
                CommerceRepository.findBundleProductData(it.itemId)?.copy(
                        isUpdating = true,
                        serverProductGroups = it.groups)?.apply {
                    cartViewModel.editBundleItem(this, it)
                }
            } else {
                cartViewModel.editItemFromCart(it)
            }
            CommerceAnalytics.reportFoodAndBevEditOrderFromCart()
        }, {
            this@FoodAndBevCartOrderFragment.view!!.findViewById<Group>(R.id.loading_container).visibility = View.VISIBLE
            // Clears the list at once so the removed line cannot be tapped again before the
            // reload.
            orderDetailAdapter?.clearData()
            cartViewModel.removeItemFromCart(it)
            CommerceAnalytics.reportFoodAndBevRemoveOrderFromCart()
        }, {
            discountsViewModel.requiresLineItemSelection(it)
        })
        view.findViewById<RecyclerView>(R.id.order_detail_recycler_view)?.apply {
            adapter = orderDetailAdapter
        }
        view.findViewById<RecyclerView>(R.id.order_detail_recycler_view)?.apply {
            layoutManager = LinearLayoutManager(view.context)
        }
    }

    private val cartOrderItemsObserver = EventObserver<List<OrderHistoryListItem>> {
        // Replaces the whole list; the flags come from the view models at the moment each event
        // arrives.
        orderDetailAdapter?.setData(it, cartViewModel.isThemePark, true, foodAndBevViewModel.isFoodAndBeverageShowSalesTax, foodAndBevViewModel.isFoodAndBeverageShowSubtotal)
    }

    private val isCartSuccesfulyUpdatedObserver = EventObserver<Boolean> {
        // On success the list is reloaded at once. On failure it is reloaded when the dialog
        // closes, so the shown cart matches the server in both cases.
        if (it) {
            cartViewModel.getCartItemsList()
        } else {
            AlertDialog.Builder(requireActivity())
                    .setMessage(R.string.message_problem_removing_item)
                    .setPositiveButton(R.string.dismiss) { _, _ ->
                    }
                    .show().apply {
                        setOnDismissListener {
                            cartViewModel.getCartItemsList()
                        }
                    }
        }
        view!!.findViewById<TextView>(R.id.textViewCartAmount).text = CommerceRepository.formatCurrency(Cart.apiSum, CommerceRepository.CART_CURRENCY, Locale.getDefault())
        view!!.findViewById<Group>(R.id.loading_container).visibility = View.GONE
    }

    private val updateOrderStatusObserver = Observer<Event<OrderSuccessStatus>> {
        // peekContent reads without consuming the event, so a stored status is handled again each
        // time it is delivered, such as after the view is recreated.
        val event = it.peekContent()
        if (event.isSuccessful) {
            cartViewModel.getCartItemsList()
            // A discount with a null displayName is reported as an empty string.
            event.discountsApplied?.forEach { discount ->
                cartViewModel.analyticsDiscountAppliedSuccessfully(discount.displayName ?: "")
            }
        }
        // Discount data goes to the adapter whether or not the update succeeded.
        orderDetailAdapter?.setDiscountsData(event)
        view!!.findViewById<TextView>(R.id.textViewCartAmount).text = CommerceRepository.formatCurrency(Cart.apiSum, CommerceRepository.CART_CURRENCY, Locale.getDefault())
    }

    private val itemAddedToCartObserver = EventObserver<Int> {
        // Adding an item shows the overlay and triggers updateOrderAndCart; the result is expected
        // to come back through the cart update observer, which hides it.
        view!!.findViewById<Group>(R.id.loading_container).visibility = View.VISIBLE
        cartViewModel.updateOrderAndCart()
    }

    companion object {
        /**
         * Constant tag for this fragment.
         */
        const val TAG = "FoodAndBevCartOrderFragment"

        @JvmStatic
        fun newInstance(): FoodAndBevCartOrderFragment {
            return FoodAndBevCartOrderFragment()
        }
    }
}
