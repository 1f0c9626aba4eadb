/*
 * A screen shown after a food-and-beverage order is placed: it displays the order number and next
 * steps, lets the user check the order in, and switches to a "ready for pickup" layout once
 * check-in succeeds. Arguments read in onCreate decide the path. When opened from order history,
 * the order is loaded through OrderHistoryViewModel. Otherwise the order id and number come from
 * FoodAndBeverageViewModel's stored preferences. Observers on both activity-scoped view models
 * rewrite the same views and share the fields poiMenuIdOrder, poiNameLocation and
 * isOrderReadyForPickup, so whichever observer fires last decides the text shown.
 */
package te2.io.commerce.foodandbeverage.fragment

import android.content.res.Resources
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.renvodex.te2.core.livedata.Event
import com.renvodex.te2.core.livedata.EventObserver

import kotlin.Pair
import kotlin.Unit

import te2.io.commerce.CommerceModule
import te2.io.commerce.CommerceRepository
import te2.io.commerce.R
import te2.io.commerce.foodandbeverage.analytics.FoodAndBeverageAnalytics
import te2.io.commerce.foodandbeverage.orderhistory.OrderHistory
import te2.io.commerce.foodandbeverage.orderhistory.OrderHistoryViewModel
import te2.io.commerce.foodandbeverage.rest.ApiSubmitAndCheckinResponse
import te2.io.commerce.viewmodel.FoodAndBeverageViewModel

class FoodAndBevCheckinOrderCompleteFragment : Fragment() {

    private lateinit var foodAndBevViewModel: FoodAndBeverageViewModel

    private lateinit var orderId: String

    private lateinit var activityHere: FragmentActivity
    private lateinit var orderHistoryViewModel: OrderHistoryViewModel

    /**
     * POI id used for the directions link; while empty, the menu POI selected in
     * CommerceRepository is used instead.
     */
    private var poiMenuIdOrder: String = ""

    /**
     * Name used in the "retrieve food" line of the checked-in layout; only the order-history
     * observer fills it, and updateFragmentView falls back to the repository name while it is
     * empty.
     */
    private var poiNameLocation: String = ""

    /**
     * Chooses between "retrieve food" and "head to" wording and whether minutesTillReadyObserver
     * shows a countdown; set from arguments and later by the check-in response.
     */
    private var isOrderReadyForPickup = false

    private var isComingFromOrderHistory = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A null arguments bundle throws. A missing ORDER_ID key gives an empty string rather than
        // an exception, because a default is passed.
        arguments?.let {
            orderId =
                it.getString(ORDER_ID, "") ?: throw IllegalArgumentException("OrderId must not be null")
            isOrderReadyForPickup =
                it.getBoolean(ORDER_READY_FOR_PICK_UP, false)
            isComingFromOrderHistory =
                it.getBoolean(IS_COMING_FROM_ORDER_HISTORY, false)
        } ?: throw IllegalArgumentException("OrderId must not be null")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.food_and_bev_checkin_order_complete, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The button listener only reads foodAndBevViewModel when clicked, so it can be attached
        // here even though the view model is assigned a few lines below.
        setupUi(poiNameLocation = CommerceRepository.getPoiNameMenuSelected(), orderId = orderId)
        // Default check-in with no order id; both order observers replace this listener with one
        // that passes an explicit id.
        getNext_steps_check_in_cta_button()?.setOnClickListener {
            getLoadingView()?.visibility = View.VISIBLE
            foodAndBevViewModel.checkinOrder()
        }
        activityHere = requireActivity()
        foodAndBevViewModel =
            ViewModelProviders.of(requireActivity()).get(FoodAndBeverageViewModel::class.java)
        orderHistoryViewModel =
            ViewModelProviders.of(requireActivity()).get(OrderHistoryViewModel::class.java)

        foodAndBevViewModel.apply {
            orderIdOrExternalIdLiveData.observe(
                viewLifecycleOwner,
                orderIdOrExternalIdObserver
            )
        }

        orderHistoryViewModel.apply {
            orderHistoryItemLiveData.observe(viewLifecycleOwner, orderHistoryItemObserver)
        }

        // From history the order is fetched by id; otherwise the stored order id and number are
        // requested, and their result reaches orderIdOrExternalIdObserver.
        if (isComingFromOrderHistory) {
            orderHistoryViewModel.getOrderHistoryFromOrderId(orderId)
        } else {
            foodAndBevViewModel.getOrderIdFromPreferences()
            foodAndBevViewModel.getOrderNumberFromPreferences()
        }

        foodAndBevViewModel.apply {
            checkinResponseLiveData.observe(viewLifecycleOwner, checkinResponseObserver)
            foodAndBevErrorCode422.observe(viewLifecycleOwner, foodAndBevErrorCode422Observer)

            poiMenuIdOrderedLiveData.observe(
                viewLifecycleOwner,
                poiMenuIdObserver
            )
            // Requested after the observer is registered so the result is delivered to
            // poiMenuIdObserver.
            getPoiIdSelectedMenuOrdered()
            poiMenuNameOrderedLiveData.observe(
                viewLifecycleOwner,
                poiMenuNameObserver
            )
            getPoiDisplayNameMenuOrdered()
            checkinResponseEstimatedTimeInMinutesLiveData.observe(
                viewLifecycleOwner,
                minutesTillReadyObserver
            )
        }

        // An order already ready for pickup goes straight to the checked-in layout; otherwise only
        // the pending or complete screen event is reported, chosen by isThemePark.
        if (isOrderReadyForPickup) {
            updateFragmentView()
        } else {
            if (foodAndBevViewModel.isThemePark) {
                foodAndBevViewModel.reportOrderPendingScreenDisplayed()
            } else {
                foodAndBevViewModel.orderCompleteScreenDisplayed()
            }
        }
    }

    /**
     * Sets the next-steps text and order number and attaches the directions listener; it is called
     * again by both order observers with fresher values.
     */
    private fun setupUi(poiNameLocation: String?, orderId: String) {
        setNextStepsText(poiNameLocation)
        getOrder_number_text_view()?.text = orderId
        getNext_steps_get_directions()?.setOnClickListener {
            if (poiMenuIdOrder.isNotEmpty()) {

                foodAndBevViewModel.launchWalkingManActivity(
                    activityHere,
                    poiMenuIdOrder
                )
            } else {
                foodAndBevViewModel.launchWalkingManActivity(
                    activityHere,
                    CommerceRepository.poiIdMenuSelected
                )

            }
        }
    }

    /**
     * These are kept while the fragment is stopped and cleared only when it is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        poiNameLocation = ""
        poiMenuIdOrder = ""

    }

    private fun getOrder_number_text_view(): TextView? {
        return view?.findViewById(R.id.order_number_text_view)
    }

    /**
     * Turns the screen into the checked-in state: check icon, secondary-colour label at wrap
     * width, pickup and "enjoy" steps, and hidden check-in button and disclaimer. It reports both
     * the check-in screen and check-in success each time it runs, so every caller triggers those
     * events.
     */
    private fun updateFragmentView() {
        foodAndBevViewModel.reportOrderCheckInScreenDisplayed()

        view?.findViewById<ImageView>(R.id.checked_image_view)
            ?.setImageResource(R.drawable.ic_check_circle_black_24dp)
        // resolveAttribute with resolveRefs true follows theme references, so typedValue.data
        // holds the final colour value.
        val typedValue = TypedValue()
        activity?.theme?.resolveAttribute(R.attr.colorSecondary, typedValue, true)
        val color = typedValue.data

        view?.findViewById<TextView>(R.id.order_complete_check_in_tv)?.setTextColor(color)
        // The params are assigned back so the view relayouts with the new wrap width.
        view?.findViewById<TextView>(R.id.order_complete_check_in_tv)?.layoutParams?.apply {
            width = ViewGroup.LayoutParams.WRAP_CONTENT
            view?.findViewById<TextView>(R.id.order_complete_check_in_tv)?.layoutParams = this
        }
        view?.findViewById<ImageView>(R.id.order_complete_check_in_iv)?.visibility =
            View.VISIBLE

        view?.findViewById<ImageView>(R.id.next_steps_first_icon)
            ?.setImageResource(R.drawable.ic_store_mall_directory_black_24dp)
        // Uses the name from order history when present, else the menu name currently selected in
        // CommerceRepository.
        if (poiNameLocation.isNotEmpty())

            getNext_steps_first_text_view()?.text = getString(
                R.string.food_and_bev_order_order_complete_retrieve_food,
                poiNameLocation
            )
        else
            getNext_steps_first_text_view()?.text = getString(
                R.string.food_and_bev_order_order_complete_retrieve_food,
                CommerceRepository.getPoiNameMenuSelected()
            )

        view?.findViewById<ImageView>(R.id.next_steps_second_icon)
            ?.setImageResource(R.drawable.ic_fastfood_48)
        getNext_steps_second_text_view()?.text = getString(
            R.string.food_and_bev_order_order_complete_enjoy
        )

        getNext_steps_check_in_cta_button()?.visibility = View.GONE
        getNext_steps_disclaimer_label()?.visibility = View.GONE

        foodAndBevViewModel.reportCheckinOrderSuccess()

        FoodAndBeverageAnalytics.sendFoodAndBeverageAnalyticsItem(
            requireActivity(),
            FoodAndBeverageAnalytics.FoodAndBeverageAnalyticsItem.FBOrderComplete
        )

    }

    /**
     * The spinner is hidden for both outcomes. A non-null response marks the order ready and shows
     * its externalOrderId as the order number. Null leaves the order pending and shows an error
     * dialog.
     */
    private val checkinResponseObserver =
        Observer<ApiSubmitAndCheckinResponse?> { apiSubmitAndCheckinResponse ->
            getLoadingView()?.visibility = View.GONE

            if (apiSubmitAndCheckinResponse != null) {
                // Requests the display name again so poiMenuNameObserver rewrites the first step
                // with the "retrieve food" wording now that the flag is true.
                foodAndBevViewModel.getPoiDisplayNameMenuOrdered()

                isOrderReadyForPickup = true
                updateFragmentView()
                getOrder_number_text_view()?.text = apiSubmitAndCheckinResponse.externalOrderId

            } else {
                isOrderReadyForPickup = false
                AlertDialog.Builder(requireActivity())
                    .setMessage("Error check-in your order")
                    .setPositiveButton(R.string.ok) { dialog, which -> }
                    .show()
            }
        }

    /**
     * A 422 check-in failure gets its own message, and the spinner that the button click showed is
     * hidden.
     */
    private val foodAndBevErrorCode422Observer = EventObserver<Unit> {
        AlertDialog.Builder(requireActivity())
            .setMessage(R.string.message_problem_error_code_422_at_check_in)
            .setPositiveButton(R.string.ok_button) { dialog, which -> }
            .show()
        getLoadingView()?.visibility = View.GONE
    }

    /**
     * Empty ids are ignored. In history mode the id comes from the history item instead, so this
     * update is skipped there.
     */
    private val poiMenuIdObserver = Observer<String> {
        if (it.isNotEmpty() && !isComingFromOrderHistory) {
            poiMenuIdOrder = it
        }
    }

    /**
     * A null or empty name leaves the current text untouched. Otherwise the wording depends on
     * isOrderReadyForPickup at call time, so calling it before and after check-in gives different
     * lines.
     */
    private fun setNextStepsText(poiNameMenuSelected: String?) {
        poiNameMenuSelected?.let {
            if (it.isNotEmpty()) {
                if (isOrderReadyForPickup) {
                    getNext_steps_first_text_view()?.text = resources.getString(
                        R.string.food_and_bev_order_order_complete_retrieve_food,
                        it
                    )
                } else {
                    getNext_steps_first_text_view()?.text = resources.getString(
                        R.string.food_and_bev_order_next_steps_head_to,
                        it
                    )
                }
            }
        }
    }

    /**
     * In history mode the name comes from CommerceModule.getPoiName in orderHistoryItemObserver,
     * so this one is ignored.
     */
    private val poiMenuNameObserver = Observer<String> {
        if (!isComingFromOrderHistory) {
            setNextStepsText(it)
        }
    }

    private fun getNext_steps_first_text_view(): TextView? {
        return view?.findViewById(R.id.next_steps_first_text_view)
    }

    private fun getNext_steps_second_text_view(): TextView? {
        return view?.findViewById(R.id.next_steps_second_text_view)
    }

    private fun getNext_steps_get_directions(): TextView? {
        return view?.findViewById(R.id.next_steps_get_directions)
    }

    private fun getNext_steps_check_in_cta_button(): Button? {
        return view?.findViewById(R.id.next_steps_check_in_cta_button)
    }

    private fun getNext_steps_disclaimer_label(): TextView? {
        return view?.findViewById(R.id.next_steps_disclaimer_label)
    }

    private fun getLoadingView(): Group? {
        return view?.findViewById(R.id.loading_container)
    }

    /**
     * The pair is matched against the fragment's orderId. For example, with orderId "A1" and pair
     * ("A1", "1234"), "1234" is shown as the order number and check-in sends "A1". If neither
     * element matches, or the first is empty, the order is looked up in history instead.
     */
    private val orderIdOrExternalIdObserver = Observer<Pair<String, String>> {
        if (isComingFromOrderHistory) {
            orderHistoryViewModel.getOrderHistoryFromOrderId(orderId)
        } else {
            if (!it.first.isNullOrEmpty() && (orderId == it.first || orderId == it.second)) {
                setupUi(
                    poiNameLocation = CommerceRepository.getPoiNameMenuSelected(),
                    orderId = it.second ?: orderId
                )
                getNext_steps_check_in_cta_button()?.setOnClickListener { view ->
                    getLoadingView()?.visibility = View.VISIBLE
                    foodAndBevViewModel.checkinOrder(it.first)
                }
            } else {
                orderHistoryViewModel.getOrderHistoryFromOrderId(orderId)
            }

        }
    }

    /**
     * Only items with a non-empty order number update the screen. This stores the POI name and id
     * used by the directions link and the checked-in layout, then rebinds the check-in button.
     */
    private val orderHistoryItemObserver = Observer<Event<OrderHistory?>> { event ->
        event.contentIfNotHandled?.run {
            if (!orderNumber.isNullOrEmpty()) {
                poiNameLocation = CommerceModule.getPoiName(poiId)
                setupUi(
                    poiNameLocation = poiNameLocation,
                    orderId = orderNumber
                )
                poiMenuIdOrder = poiId
                getNext_steps_check_in_cta_button()?.setOnClickListener { view ->
                    getLoadingView()?.visibility = View.VISIBLE
                    foodAndBevViewModel.checkinOrder(orderId)
                }
                setNextStepsText(poiNameLocation)

                // Hands the item's prepTime to the view model.
                foodAndBevViewModel.getPrepTimeFromEstimatedPrepTime(prepTime)
            }
        }
    }

    /**
     * When ready, shows the minutes in the "ready in" string. Otherwise the value is ignored and
     * the pending instructions are shown in primary colour.
     */
    private val minutesTillReadyObserver = Observer<Long> { minutesTillReady ->
        // Timer update
        if (isOrderReadyForPickup) {
            getOrderCheckInTextView()?.text = getString(
                R.string.food_and_bev_order_order_complete_ready_in,
                minutesTillReady
            )
        } else {
            val typedValue = TypedValue()
            var theme: Resources.Theme? = null
            theme = activity?.theme

            theme?.resolveAttribute(R.attr.textPrimary, typedValue, true)

            val color = typedValue.data
            getOrderCheckInTextView()?.setTextColor(color)
            val layoutParams = getOrderCheckInTextView()?.layoutParams

            // Width 0 replaces the wrap width set by updateFragmentView.
            layoutParams?.width = 0

            getOrderCheckInTextView()?.layoutParams = layoutParams

            getOrderCheckInTextView()?.text =
                resources.getString(R.string.food_and_bev_order_pending_instructions)

        }
    }

    private fun getOrderCheckInTextView(): TextView? {
        return view?.findViewById(R.id.order_complete_check_in_tv)
    }

    companion object {
        const val TAG = "FoodAndBevCheckinOrderCompleteFragment"
        const val ORDER_ID = "FoodAndBevCheckinOrderID"
        const val ORDER_READY_FOR_PICK_UP = "ORDER_READY_FOR_PICK_UP"
        const val IS_COMING_FROM_ORDER_HISTORY = "IS_COMING_FROM_ORDER_HISTORY"
        /**
         * Packs the three values under the keys that onCreate reads back.
         */
        fun newInstance(
            orderID: String,
            orderReadyForPickUp: Boolean,
            foodAndBevComingFromOrderHistory: Boolean
        ) =
            FoodAndBevCheckinOrderCompleteFragment()
                .apply {
                    arguments = Bundle().apply {
                        putString(ORDER_ID, orderID)
                        putBoolean(ORDER_READY_FOR_PICK_UP, orderReadyForPickUp)
                        putBoolean(IS_COMING_FROM_ORDER_HISTORY, foodAndBevComingFromOrderHistory)
                    }
                }
    }

}
