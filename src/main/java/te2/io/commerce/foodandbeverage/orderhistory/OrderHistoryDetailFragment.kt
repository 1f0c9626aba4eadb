/*
 * Shows one past order as a read-only list. newInstance stores the order id in the arguments, and
 * onCreate reads it back. onActivityCreated then asks the activity-scoped OrderHistoryViewModel to
 * load that order's detail. The items arrive through orderHistoryItemsLiveData and go into the
 * OrderDetailAdapter built earlier in onViewCreated, together with the view model's theme-park,
 * sales-tax and subtotal flags. onViewCreated runs before onActivityCreated, so the adapter
 * normally exists once the observer is registered; the null-safe call skips the update otherwise.
 */
package te2.io.commerce.foodandbeverage.orderhistory

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renvodex.te2.core.livedata.EventObserver
import te2.io.commerce.R
import te2.io.commerce.foodandbeverage.analytics.FoodAndBeverageAnalytics
import te2.io.commerce.foodandbeverage.analytics.FoodAndBeverageAnalytics.FoodAndBeverageAnalyticsItem.FBOrderHistoryDetails

class OrderHistoryDetailFragment : Fragment() {

    /**
     * Nullable because it is only created in onViewCreated; until then the observer's safe call
     * does nothing.
     */
    private var orderDetailAdapter: OrderDetailAdapter? = null

    private lateinit var orderHistoryViewModel: OrderHistoryViewModel
    private lateinit var orderId: String
    /**
     * Kept as one field so the same instance can be removed and re-registered whenever the view is
     * recreated.
     */
    private val orderHistoryItemsObserver = EventObserver<List<OrderHistoryListItem>> {
        orderDetailAdapter?.setData(
            it, orderHistoryViewModel.isThemePark, false, orderHistoryViewModel.isFoodAndBeverageShowSalesTax, orderHistoryViewModel.isFoodAndBeverageShowSubtotal)
    }

    companion object {
        const val TAG = "OrderHistoryDetailFragment"
        private const val KEY_ORDER_ID = "KEY_ORDER_ID"

        @JvmStatic
        fun newInstance(orderId: String): OrderHistoryDetailFragment {
            val args = Bundle()
            args.putString(KEY_ORDER_ID, orderId)
            return OrderHistoryDetailFragment().apply { arguments = args }
        }

        /**
         * Extension on a nullable Bundle, so a missing arguments bundle and a missing or null id
         * both end in IllegalArgumentException rather than a later lateinit failure.
         */
        private fun Bundle?.getOrderIdOrThrow(): String {
            return this?.getString(KEY_ORDER_ID)
                ?: throw IllegalArgumentException("Must use OrderHistoryDetailFragment.newInstanceMethod")
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reading the id here, before any view exists, makes a fragment created without
        // newInstance fail at creation.
        orderId = arguments.getOrderIdOrThrow()
    }

    override fun onCreateView(
      inflater: LayoutInflater,
      container: ViewGroup?,
      savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.order_history_detail_fragment, container, false)
    }

    override fun onResume() {
        super.onResume()
        // Makes the hosting activity rebuild its options menu for this screen each time it returns
        // to the foreground.
        activity?.invalidateOptionsMenu()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        FoodAndBeverageAnalytics.sendFoodAndBeverageAnalyticsItem(requireActivity(), FBOrderHistoryDetails)

        // Scoped to the activity, so this screen shares the view model instance, and whatever it
        // has loaded, with the order list screen.
        orderHistoryViewModel = ViewModelProviders.of(requireActivity()).get(OrderHistoryViewModel::class.java)
        orderHistoryViewModel.getOrderHistoryDetailFromOrderId(orderId)

        // onActivityCreated can run again with a new viewLifecycleOwner after the view is
        // recreated. LiveData rejects the same observer under a different owner, so the old
        // registration is removed first.
        orderHistoryViewModel.orderHistoryItemsLiveData.removeObserver(orderHistoryItemsObserver)
        orderHistoryViewModel.orderHistoryItemsLiveData.observe(viewLifecycleOwner, orderHistoryItemsObserver)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The inflated layout contains a checkout section that this read-only screen keeps hidden.
        requireView().findViewById<ConstraintLayout>(R.id.food_and_bev_checkout_layout).visibility = View.GONE

        // The order detail screen is read-only, so the adapter callbacks do nothing
        orderDetailAdapter = OrderDetailAdapter(
            view.context,
            { },
            { },
            { },
            { },
            { false })
        requireView().findViewById<RecyclerView>(R.id.order_detail_recycler_view)?.adapter = orderDetailAdapter
        requireView().findViewById<RecyclerView>(R.id.order_detail_recycler_view)?.layoutManager = LinearLayoutManager(
            view.context)
    }
}
