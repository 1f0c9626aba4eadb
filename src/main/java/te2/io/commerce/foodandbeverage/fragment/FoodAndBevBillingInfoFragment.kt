/*
 * Collects a billing form (last name, email, room number, a pickup zone picked from a spinner and
 * an entry-prompt text), checks it, and hands it to FoodAndBeverageViewModel by one of three
 * submit paths. The layout is inflated in onCreateView, and listeners are wired in onViewCreated.
 * The view model is fetched and its LiveData observed in onActivityCreated, so foodAndBevViewModel
 * must not be read before that. Each is...OnError method both draws the error state on its
 * TextInputLayout and returns a flag; watchers and focus listeners call them while typing, and
 * billingFormIsValid calls them at submit. Failure events go through showErrorMessage, which also
 * undoes the disabled, loading state that the submit click sets.
 */
package te2.io.commerce.foodandbeverage.fragment

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.util.Patterns
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView

import androidx.annotation.ColorInt
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.lifecycle.lifecycleScope

import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.renvodex.te2.core.common.SimpleTextWatcher
import com.renvodex.te2.core.fragment.BottomInfoFragment
import com.renvodex.te2.core.livedata.EventObserver
import com.renvodex.te2.core.util.getThemeColorFromAttrId

import java.util.Locale
import java.util.regex.Pattern

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.math.roundToLong

import te2.io.braintree.BrainTreeViewModel
import te2.io.commerce.Cart
import te2.io.commerce.CommerceAnalytics
import te2.io.commerce.CommerceRepository
import te2.io.commerce.R
import te2.io.commerce.foodandbeverage.model.DropOffZoneDataWrapper
import te2.io.commerce.foodandbeverage.model.MultipleDropOffZones
import te2.io.commerce.foodandbeverage.model.NoDropOffZones
import te2.io.commerce.foodandbeverage.model.SingleDropOffZoneNoLocationRequired
import te2.io.commerce.foodandbeverage.model.SingleDropOffZoneWithLocationRequired
import te2.io.commerce.foodandbeverage.rest.ApiOrderWindowResponse
import te2.io.commerce.foodandbeverage.rest.PickupZones
import te2.io.commerce.viewmodel.FoodAndBeverageViewModel

/**
 * Reads no arguments and no saved state; the form's data lives in its views and in the
 * activity-scoped view models fetched in onActivityCreated.
 */
class FoodAndBevBillingInfoFragment : Fragment() {
    /**
     * Assigned in onActivityCreated from ViewModelProviders.of(requireActivity()), so every caller
     * using the same activity gets the same instance; reading it earlier throws because it is
     * lateinit.
     */
    internal lateinit var foodAndBevViewModel: FoodAndBeverageViewModel

    /**
     * Built once in onCreate from the room-number help strings and only shown by the help icon's
     * click listener; null before onCreate runs.
     */
    private var bottomInfoFragment: BottomInfoFragment? = null
    /**
     * Set only in onActivityCreated when isBrainTreeEnabled is true and Cart.apiSum is above zero;
     * otherwise it stays null and the card views get no click listener.
     */
    private var brainTreeViewModel: BrainTreeViewModel? = null

    /**
     * Observer for the submitOrderFailure event. When the order submit fails, we want to look at
     * the state of the edit card label in the payment section to determine if the user had filled
     * in their payment information prior to hitting submit. If they had filled it in we want to
     * tell them there was a problem processing their order. If they hadn't, on theme parks we want
     * to tell them they neglected to fill in their payment info.
     */
    private val submitOrderFailureObserver = EventObserver<Unit> {
        // edit_card_tv is made VISIBLE only by cardPaymentStringObserver when a non-empty card
        // string arrives, so this reads whether a card was entered. A null view makes the
        // comparison false and falls through to the theme-park check.
        val errorMessage = if (view?.findViewById<TextView>(R.id.edit_card_tv)?.visibility == View.VISIBLE) {
            getString(R.string.message_problem_processing_order)
        } else if (this.foodAndBevViewModel.isThemePark) {
            getString(R.string.food_and_bev_add_a_card_error_message)
        } else {
            getString(R.string.message_problem_processing_order)
        }
        // Going through showErrorMessage also turns the submit button back on and hides
        // loading_container.
        showErrorMessage(errorMessage, getString(R.string.ok))
    }

    private val foodAndBevErrorCode422Observer = EventObserver<Unit> {
        // Uses the same dialog path, so the submit button is re-enabled after this error as well.
        showErrorMessage(getString(R.string.message_problem_error_code_422), getString(R.string.ok_button))
    }

    /**
     * Registered in onActivityCreated only when isThemePark is false; it decides which delivery
     * views show for the zone configuration of each new order-window response.
     */
    private val orderingZonesObserver = androidx.lifecycle.Observer<ApiOrderWindowResponse> {
        // A null zone list becomes empty, so addAll below adds only the placeholder; first() in
        // the single-zone branch needs at least one zone.
        val pickupZones = it.pickupZones ?: emptyList()

        when (it.getDropOffZonesConfigurationType()) {
            NoDropOffZones -> view?.findViewById<Group>(R.id.delivery_information_group)?.visibility = View.GONE
            SingleDropOffZoneNoLocationRequired ->
                view?.findViewById<Group>(R.id.delivery_information_group)?.visibility = View.GONE
            // One zone that needs a location: the spinner is hidden and that zone alone decides
            // whether the entry prompt shows and which hint it carries.
            SingleDropOffZoneWithLocationRequired -> {
                view?.findViewById<Group>(R.id.delivery_information_group)?.visibility = View.VISIBLE
                view?.findViewById<Group>(R.id.spinner_group)?.visibility = View.GONE
                resolveLocationRequired(pickupZones.first())
            }
            MultipleDropOffZones -> {
                view?.findViewById<Group>(R.id.delivery_information_group)?.visibility = View.VISIBLE
                view?.findViewById<Group>(R.id.spinner_group)?.visibility = View.VISIBLE
                // The entry prompt stays hidden until the user picks a real zone; onItemSelected
                // then shows or hides it for that zone.
                view?.findViewById<TextInputLayout>(R.id.food_and_bev_entry_prompt_layout)?.visibility = View.GONE

                val spinnerItems = mutableListOf<PickupZones>()
                // Placeholder at index 0, whose second argument is the select-one text.
                // onItemSelected treats position 0 as no choice, and isTowerNameOnError compares
                // the selected item's toString() with the select-one string.
                spinnerItems.add(
                    PickupZones(
                        "",
                        getString(R.string.food_and_bev_billing_tower_name_select_one),
                        null,
                        false,
                        null
                    )
                )
                spinnerItems.addAll(pickupZones)
                // Starts in the dimmed, non-error look that isTowerNameOnError's else branch also
                // sets.
                view?.findViewById<TextView>(R.id.food_and_bev_tv_tower_name)?.alpha = 0.5f
                // ArrayAdapter renders each item with toString(); a new adapter starts with the
                // placeholder at position 0 selected.
                view?.findViewById<Spinner>(R.id.food_and_bev_spinner_tower_name)?.adapter =
                    ArrayAdapter(
                        view!!.findViewById<Spinner>(R.id.food_and_bev_spinner_tower_name).context,
                        android.R.layout.simple_spinner_dropdown_item,
                        spinnerItems
                    )
            }
        }
    }

    /**
     * Null or empty text shows the add-card prompt in the textColorNav theme color with the edit
     * label hidden. Any other text is shown as the card label in textPrimary with the edit label
     * visible, which is what submitOrderFailureObserver later reads.
     */
    private val cardPaymentStringObserver = androidx.lifecycle.Observer<String> {
        if (it.isNullOrEmpty()) {
            // resolveAttribute with resolveRefs true fills typedValue.data with the color; if the
            // theme is null, data keeps its default of 0.
            val typedValue = TypedValue()
            activity?.theme?.resolveAttribute(R.attr.textColorNav, typedValue, true)
            val color = typedValue.data
            view?.findViewById<TextView>(R.id.add_card_tv)?.setTextColor(color)
            view?.findViewById<ImageView>(R.id.credit_card_iv)?.setColorFilter(color)
            view?.findViewById<TextView>(R.id.edit_card_tv)?.visibility = View.GONE
            view?.findViewById<TextView>(R.id.add_card_tv)?.text =
                resources.getString(R.string.food_and_bev_billing_add_card)
        } else {
            view?.findViewById<TextView>(R.id.edit_card_tv)?.visibility = View.VISIBLE
            val typedValue = TypedValue()
            activity?.theme?.resolveAttribute(R.attr.textPrimary, typedValue, true)
            val color = typedValue.data
            view?.findViewById<TextView>(R.id.add_card_tv)?.setTextColor(color)
            view?.findViewById<ImageView>(R.id.credit_card_iv)?.setColorFilter(color)
            // Half opacity is applied only in this non-empty branch.
            view?.findViewById<ImageView>(R.id.credit_card_iv)?.alpha = 0.5f
            view?.findViewById<TextView>(R.id.add_card_tv)?.text = it

        }
    }

    companion object {
        const val TAG = "FoodAndBevBillingInfoFr"
        /**
         * Used with matches(), so the whole text must be one or more ASCII digits: "1204" passes,
         * while "12B" and "12 04" fail.
         */
        const val ROOM_NUMBER_PATTERN = "[0-9]+"

        @JvmStatic
        fun newInstance() =
            FoodAndBevBillingInfoFragment()

        /**
         * Returns typedValue.data, which stays 0 when the theme is null or the attribute does not
         * resolve.
         */
        @ColorInt
        fun Activity.getThemedColorFromAttr(
            attr: Int
        ): Int {
            val typedValue = TypedValue()
            theme?.resolveAttribute(attr, typedValue, true)
            return typedValue.data
        }

        @ColorInt
        @JvmName("getThemedColorFromActivityAttr")
        fun getThemedColorFromAttr(activity: Activity, attr: Int): Int = activity.getThemedColorFromAttr(attr)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Built here so the help click only has to show it; the title and description come from
        // string resources.
        bottomInfoFragment = BottomInfoFragment.newInstance(
            getString(R.string.food_and_bev_billing_room_number_info_title),
            getString(R.string.food_and_bev_billing_room_number_info_description)
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        return inflater.inflate(R.layout.food_and_bev_billing_info_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Reset on every view creation, since a recreated view would otherwise keep whatever state
        // the layout declares.
        view?.findViewById<Button>(R.id.food_and_bev_submit_order_button)?.isEnabled = true
        view?.findViewById<Button>(R.id.food_and_bev_submit_order_button)?.isClickable = true
        // By the time a user can tap, onActivityCreated has set foodAndBevViewModel, which
        // billingFormIsValid and the payload below read.
        view?.findViewById<Button>(R.id.food_and_bev_submit_order_button)?.setOnClickListener {
            if (billingFormIsValid()) {
                // Disabled so a second tap cannot start another submit while one is running; only
                // showErrorMessage in this fragment turns the button back on.
                view?.findViewById<Button>(R.id.food_and_bev_submit_order_button)?.isEnabled = false
                view?.findViewById<Button>(R.id.food_and_bev_submit_order_button)?.isClickable = false
                view?.findViewById<Group>(R.id.loading_container)?.visibility = View.VISIBLE


                //todo create generic substitutions
                val email = view.findViewById<TextInputEditText>(R.id.food_and_bev_email_edit_text).text.toString()
                val lastName = view.findViewById<TextInputEditText>(R.id.food_and_bev_last_name_edit_text).text.toString()
                val roomNumber = view.findViewById<TextInputEditText>(R.id.food_and_bev_room_number_edit_text).text.toString()
                // The spinner's selected zone, or the first zone of the order-window response when
                // the spinner has no selection.
                val pickupLocation = getSelectedPickupZoneOrFirst()
                val entryPrompt = view.findViewById<TextInputEditText>(R.id.food_and_bev_entry_prompt_edit_text).text.toString()
                // The configuration type falls back to NoDropOffZones when no order-window
                // response has arrived; only the billingSubmitOrderTapped path receives this
                // wrapper.
                val dropOffZoneDataWrapper = DropOffZoneDataWrapper(
                    roomNumber,
                    pickupLocation,
                    entryPrompt,
                    foodAndBevViewModel.apiOrderWindowsResponseLiveData.value?.getDropOffZonesConfigurationType() ?: NoDropOffZones
                )

                // With isBrainTreeEnabled true and isAccessoPayEnabled false, only email and last
                // name go to billingSubmitOrderPaymentProcessor. With isAccessoPayEnabled true,
                // the flow runs regardless of isBrainTreeEnabled. With both false,
                // billingSubmitOrderTapped also receives the room and zone data.
                if ((foodAndBevViewModel.isBrainTreeEnabled)
                    && (!foodAndBevViewModel.isAccessoPayEnabled)
                ) {
                    // TODO this whole set of nested if's is yucky.
                    foodAndBevViewModel.billingSubmitOrderPaymentProcessor(
                        email,
                        lastName
                    )
                } else {
                    // to support both Accesso Pay and regular submit order
                    if (foodAndBevViewModel.isAccessoPayEnabled) {
                        // submitOrderWithAccessoPay is a suspend function, so it needs a
                        // coroutine; lifecycleScope cancels it when the fragment is destroyed.
                        lifecycleScope.launch(Dispatchers.Main) {
                            submitOrderWithAccessoPay(
                                lastName,
                                email
                            )
                        }
                    } else {
                        foodAndBevViewModel.billingSubmitOrderTapped(
                            email,
                            lastName,
                            dropOffZoneDataWrapper
                        )
                    }
                }
            }
        }

        view?.findViewById<ImageView>(R.id.food_and_bev_room_number_help)?.setOnClickListener {
            // Records an analytics event each time the help sheet is opened.
            bottomInfoFragment?.show(activity?.supportFragmentManager!!, "BottomInfoFragment")
            CommerceAnalytics.reportBillingInfoRoomNumberHelpTapped()
        }

        // On ACTION_DOWN this clears focus from all four text fields and hides the keyboard before
        // the dropdown opens.
        view?.findViewById<Spinner>(R.id.food_and_bev_spinner_tower_name)?.setOnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                //hide keyboard when spinner gets pressed
                view.findViewById<TextInputEditText>(R.id.food_and_bev_last_name_edit_text).clearFocus()
                view.findViewById<TextInputEditText>(R.id.food_and_bev_room_number_edit_text).clearFocus()
                view.findViewById<TextInputEditText>(R.id.food_and_bev_email_edit_text).clearFocus()
                view.findViewById<TextInputEditText>(R.id.food_and_bev_entry_prompt_edit_text).clearFocus()
                val imm = v.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(
                    view.windowToken,
                    0
                )
            }
            // Returning false leaves the touch unconsumed, so the Spinner still handles it and
            // opens its dropdown.
            false
        }

        view?.findViewById<Spinner>(R.id.food_and_bev_spinner_tower_name)?.onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                // Runs for the placeholder at position 0 as well as for real zones.
                override fun onItemSelected(spinner: AdapterView<*>?, p1: View?, position: Int, p3: Long) {
                    //reset entry prompt when spinner item got selected
                    view.findViewById<TextInputEditText>(R.id.food_and_bev_entry_prompt_edit_text).text?.clear()
                    // Clearing the text can run the entry-prompt watcher, which flags an empty
                    // field. Disabling the error right after removes that flag, so this order must
                    // stay.
                    view.findViewById<TextInputLayout>(R.id.food_and_bev_entry_prompt_layout)?.isErrorEnabled = false

                    //hide the entry prompt area if the first (Select One) spinner item is selected
                    if (position == 0) {
                        view.findViewById<TextInputLayout>(R.id.food_and_bev_entry_prompt_layout).visibility =
                            View.GONE
                    } else {
                        // A null item ends the listener without changing the prompt.
                        val selectedItem = spinner?.getItemAtPosition(position)
                            ?: return
                        // The return value is ignored here; the call only restores the label and
                        // tint from any earlier select-one error.
                        isTowerNameOnError(((selectedItem) as PickupZones).toString())
                        // Shows the entry prompt with the zone's hint unless the zone's
                        // requiresEntry is false.
                        resolveLocationRequired((selectedItem) as PickupZones)
                    }
                }

                // Nothing is selected only when the adapter empties; the form keeps its current
                // state.
                override fun onNothingSelected(p0: AdapterView<*>?) {

                }
            }
    }

    /**
     * Runs after onViewCreated, so the view exists for the lookups below.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Activity scope gives the same instance used by other components of the hosting activity.
        foodAndBevViewModel =
            ViewModelProviders.of(requireActivity())
                .get(FoodAndBeverageViewModel::class.java)

        // Theme parks skip delivery and room entry; orderingZonesObserver is never registered for
        // them, so these groups stay hidden.
        if (foodAndBevViewModel.isThemePark) {
            //hide delivery group for TP
            view?.findViewById<Group>(R.id.delivery_information_group)?.visibility = View.GONE
            view?.findViewById<Group>(R.id.room_group)?.visibility = View.GONE
            view?.findViewById<TextView>(R.id.food_and_bev_payment_description)?.visibility = View.GONE
            // The credit-card group appears only when isAccessoPayEnabled is false.
            if (!foodAndBevViewModel.isAccessoPayEnabled) {
                view?.findViewById<Group>(R.id.creditcard_group)?.visibility = View.VISIBLE
            }
        } else {

            // Observing with viewLifecycleOwner removes the observer when the view is destroyed.
            foodAndBevViewModel.apiOrderWindowsResponseLiveData.observe(viewLifecycleOwner, orderingZonesObserver)
        }

        val cartAmount = view?.findViewById<TextView>(R.id.textViewCartAmount)
        // Formats Cart.apiSum with the cart currency in the device's default locale.
        cartAmount?.text = CommerceRepository.formatCurrency(
            Cart.apiSum,
            CommerceRepository.CART_CURRENCY,
            Locale.getDefault()
        )
        foodAndBevViewModel.userInfoLiveData.observe(viewLifecycleOwner, Observer { user ->
            user?.let {
                // Prefills only when both last name and email are non-empty. setText runs the text
                // watchers, so the prefilled fields are checked at once.
                if (!it.lastName.isNullOrEmpty() && !it.email.isNullOrEmpty()) {
                    view?.findViewById<TextInputEditText>(R.id.food_and_bev_last_name_edit_text)?.setText(it.lastName)
                    view?.findViewById<TextInputEditText>(R.id.food_and_bev_email_edit_text)?.setText(it.email)
                }
            }
        })
        foodAndBevViewModel.billingInfoScreenDisplayed()
        // Both failure observers rely on showErrorMessage to re-enable the submit button.
        foodAndBevViewModel.submitOrderFailure.observe(viewLifecycleOwner, submitOrderFailureObserver)
        foodAndBevViewModel.foodAndBevErrorCode422.observe(viewLifecycleOwner, foodAndBevErrorCode422Observer)

        // Called after the view exists, because it attaches watchers and focus listeners to the
        // view's fields.
        observeInputTextErrors()

        // A zero total skips card payment. For example, an apiSum of 0.0 hides payment_group and
        // leaves brainTreeViewModel null.
        if (foodAndBevViewModel.isBrainTreeEnabled && Cart.apiSum > 0) {
            brainTreeViewModel = ViewModelProviders.of(requireActivity()).get(BrainTreeViewModel::class.java)
            brainTreeViewModel?.apply {
                // cardStringLiveData is nullable, so no observer is added when it is null.
                cardStringLiveData?.observe(viewLifecycleOwner, cardPaymentStringObserver)
            }
            // The total goes in hundredths and is rounded, not truncated. For example, 19.99 * 100
            // is 1998.9999999999998 in double arithmetic, and roundToLong gives 1999.
            val onCardClickListener: ((View) -> Unit) = {
                brainTreeViewModel?.showBrainTreeDropInUi(
                    activity as AppCompatActivity,
                    (Cart.apiSum * 100).roundToLong()
                )
            }
            // The add label, the edit label and the card icon all open the same payment UI.
            view?.findViewById<TextView>(R.id.add_card_tv)?.setOnClickListener(onCardClickListener)
            view?.findViewById<TextView>(R.id.edit_card_tv)?.setOnClickListener(onCardClickListener)
            view?.findViewById<ImageView>(R.id.credit_card_iv)?.setOnClickListener(onCardClickListener)
            view?.findViewById<Group>(R.id.payment_group)?.visibility = View.VISIBLE
        } else {
            // Hides the card section for both of the cases the condition above rejects.
            view?.findViewById<Group>(R.id.payment_group)?.visibility = View.GONE
        }

        foodAndBevViewModel.analyticsCheckoutScreenDisplayed()

        /*
        Update the UI for AccessoPay. Only if the feature flag is enabled.
        */
        if (foodAndBevViewModel.isAccessoPayEnabled) {
            // launchWhenStarted holds these UI changes until the fragment is at least STARTED.
            lifecycleScope.launchWhenStarted {
                view?.findViewById<Button>(R.id.food_and_bev_submit_order_button)?.text =
                    resources.getText(R.string.continue_to_payment)

                view?.findViewById<View>(R.id.belowPaymentTitleView)?.visibility = View.GONE
                view?.findViewById<TextView>(R.id.food_and_bev_payment_title)?.visibility = View.GONE
                view?.findViewById<View>(R.id.belowCreditCardDividerView)?.visibility = View.GONE
            }
        }
    }


    /**
     * Hides the prompt only when requiresEntry is exactly false. A null zone or a null
     * requiresEntry shows it, with the hint set to the zone's entryPrompt, which is null when the
     * zone is null.
     */
    private fun resolveLocationRequired(pickupZones: PickupZones?) {
        if (pickupZones?.requiresEntry == false) {
            view?.findViewById<TextInputLayout>(R.id.food_and_bev_entry_prompt_layout)?.visibility = View.GONE
        } else {
            view?.findViewById<TextInputLayout>(R.id.food_and_bev_entry_prompt_layout)?.visibility = View.VISIBLE
            view?.findViewById<TextInputLayout>(R.id.food_and_bev_entry_prompt_layout)?.hint = pickupZones?.entryPrompt
        }
    }

    /**
     * Multiplies the HSV value channel by (1 + percentage). A value of 0.5 with 0.2 becomes 0.6,
     * and -0.5 halves it. Color.HSVToColor(float[]) returns an opaque color, so the input alpha is
     * lost.
     */
    fun makeBrighter(inputColor: Int, percentage: Double): Int {
        val hsv = FloatArray(3)
        Color.colorToHSV(inputColor, hsv)
        hsv[2] = hsv[2] * (percentage + 1).toFloat()
        return Color.HSVToColor(hsv)
    }

    /**
     * Using the state of the edit text error strings to add error handling capabilities to the edit
     * texts by using text watchers to check the state of the texts on text change and show errors
     * accordingly
     */
    private fun observeInputTextErrors() {
        /* Last Name */
        view?.findViewById<TextInputEditText>(R.id.food_and_bev_last_name_edit_text)?.addTextChangedListener(object :
            SimpleTextWatcher() {
            // Checks on every edit, so the error clears as soon as the field becomes non-empty.
            override fun afterTextChanged(s: Editable?) {
                isLastNameEditTextOnError(s)
            }
        })

        // On leaving an empty field, the empty error is shown without typing; the focus listener
        // never clears errors, only the watcher does.
        view?.findViewById<TextInputEditText>(R.id.food_and_bev_last_name_edit_text)?.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus && view?.findViewById<TextInputEditText>(R.id.food_and_bev_last_name_edit_text)?.text.toString()
                    .isEmpty()
            ) {
                view?.findViewById<TextInputLayout>(R.id.food_and_bev_last_name_layout)?.isErrorEnabled = true
                view?.findViewById<TextInputLayout>(R.id.food_and_bev_last_name_layout)?.error =
                    getString(R.string.food_and_bev_billing_last_name_empty)
            }
        }

        /* Room Number */
        view?.findViewById<TextInputEditText>(R.id.food_and_bev_room_number_edit_text)?.addTextChangedListener(object :
            SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                isRoomNumberEditTextOnError(s)
            }
        })

        // Same blur rule as last name: only an empty field gets an error on losing focus.
        view?.findViewById<TextInputEditText>(R.id.food_and_bev_room_number_edit_text)?.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus && view?.findViewById<TextInputEditText>(R.id.food_and_bev_room_number_edit_text)?.text.toString()
                    .isEmpty()
            ) {
                view?.findViewById<TextInputLayout>(R.id.food_and_bev_room_number_layout)?.isErrorEnabled = true
                view?.findViewById<TextInputLayout>(R.id.food_and_bev_room_number_layout)?.error =
                    getString(R.string.food_and_bev_billing_room_number_empty)
            }
        }

        /* Email */
        view?.findViewById<TextInputEditText>(R.id.food_and_bev_email_edit_text)?.addTextChangedListener(object :
            SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                isEmailEditTextOnError(s)
            }
        })

        // On blur an empty email gets the empty message; non-empty text that is not a full
        // Patterns.EMAIL_ADDRESS match gets the format message.
        view?.findViewById<TextInputEditText>(R.id.food_and_bev_email_edit_text)?.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus && view?.findViewById<TextInputEditText>(R.id.food_and_bev_email_edit_text)?.text.toString()
                    .isEmpty()
            ) {
                view?.findViewById<TextInputLayout>(R.id.food_and_bev_email_layout)?.isErrorEnabled = true
                view?.findViewById<TextInputLayout>(R.id.food_and_bev_email_layout)?.error =
                    getString(R.string.food_and_bev_billing_email_empty)
            } else if (!hasFocus && view?.findViewById<TextInputEditText>(R.id.food_and_bev_email_edit_text)?.text.toString()
                    .isNotEmpty()
                && !Patterns.EMAIL_ADDRESS.matcher(view?.findViewById<TextInputEditText>(R.id.food_and_bev_email_edit_text)?.text.toString())
                    .matches()
            ) {
                view?.findViewById<TextInputLayout>(R.id.food_and_bev_email_layout)?.isErrorEnabled = true
                view?.findViewById<TextInputLayout>(R.id.food_and_bev_email_layout)?.error =
                    getString(R.string.food_and_bev_billing_email_error)
            }
        }

        /* Entry Prompt */
        view?.findViewById<TextInputEditText>(R.id.food_and_bev_entry_prompt_edit_text)?.addTextChangedListener(object :
            SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                isEntryPromptEditTextOnError(s)
            }
        })

        // The empty-field message is formatted with the current zone's entryPrompt, or with ""
        // when there is none.
        view?.findViewById<TextInputEditText>(R.id.food_and_bev_entry_prompt_edit_text)?.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus && view?.findViewById<TextInputEditText>(R.id.food_and_bev_entry_prompt_edit_text)?.text.toString()
                    .isEmpty()
            ) {
                view?.findViewById<TextInputLayout>(R.id.food_and_bev_entry_prompt_layout)?.isErrorEnabled = true
                view?.findViewById<TextInputLayout>(R.id.food_and_bev_entry_prompt_layout)?.error =
                    getString(R.string.food_and_bev_entry_prompt_empty, getCurrentSpinnerSelectedItemEntryPrompt())
            }
        }
    }

    /**
     * Determine if an error exists in the last name edit text; true if one exists and false otherwise
     */
    private fun isLastNameEditTextOnError(editTextValue: Editable?): Boolean {
        // A null Editable becomes the text "null" here, which counts as non-empty and passes.
        return if (editTextValue.toString().isEmpty()) {
            view?.findViewById<TextInputLayout>(R.id.food_and_bev_last_name_layout)?.isErrorEnabled = true
            view?.findViewById<TextInputLayout>(R.id.food_and_bev_last_name_layout)?.error =
                getString(R.string.food_and_bev_billing_last_name_empty)
            true
        } else {
            view?.findViewById<TextInputLayout>(R.id.food_and_bev_last_name_layout)?.isErrorEnabled = false
            false
        }
    }

    /**
     * Determine if an error exists in the room number edit text; true if one exists and false otherwise
     */
    private fun isRoomNumberEditTextOnError(editTextValue: Editable?): Boolean {
        // "" gets the empty message, "1204" passes, and "12B" gets the format message from the
        // last branch.
        return if (editTextValue.toString().isEmpty()) {
            view?.findViewById<TextInputLayout>(R.id.food_and_bev_room_number_layout)?.isErrorEnabled = true
            view?.findViewById<TextInputLayout>(R.id.food_and_bev_room_number_layout)?.error =
                getString(R.string.food_and_bev_billing_room_number_empty)
            true
        } else if (editTextValue.toString().isEmpty()
            || Pattern.compile(ROOM_NUMBER_PATTERN).matcher(editTextValue.toString())
                .matches()
        ) {
            view?.findViewById<TextInputLayout>(R.id.food_and_bev_room_number_layout)?.isErrorEnabled = false
            false
        } else {
            view?.findViewById<TextInputLayout>(R.id.food_and_bev_room_number_layout)?.isErrorEnabled = true
            view?.findViewById<TextInputLayout>(R.id.food_and_bev_room_number_layout)?.error =
                getString(R.string.food_and_bev_billing_room_number_error)
            true
        }
    }

    /**
     * Determine if an error exists in the entry prompt edit text; true if one exists and false otherwise
     */
    private fun isEntryPromptEditTextOnError(editTextValue: Editable?): Boolean {
        // Read from the current zone on each call. A null regex accepts any non-empty text, and a
        // malformed regex makes Pattern.compile throw PatternSyntaxException.
        val pattern = getCurrentSpinnerSelectedItemRegexRule()

        return if (editTextValue.toString().isEmpty()) {
            view?.findViewById<TextInputLayout>(R.id.food_and_bev_entry_prompt_layout)?.isErrorEnabled = true
            view?.findViewById<TextInputLayout>(R.id.food_and_bev_entry_prompt_layout)?.error =
                getString(R.string.food_and_bev_entry_prompt_empty, getCurrentSpinnerSelectedItemEntryPrompt())
            true
        } else if (editTextValue.toString().isEmpty()
            || pattern == null
            || Pattern.compile(pattern)
                .matcher(editTextValue.toString())
                .matches()
        ) {
            view?.findViewById<TextInputLayout>(R.id.food_and_bev_entry_prompt_layout)?.isErrorEnabled = false
            false
        } else {
            view?.findViewById<TextInputLayout>(R.id.food_and_bev_entry_prompt_layout)?.isErrorEnabled = true
            view?.findViewById<TextInputLayout>(R.id.food_and_bev_entry_prompt_layout)?.error =
                getString(R.string.food_and_bev_entry_prompt_error, getCurrentSpinnerSelectedItemEntryPrompt())
            true
        }
    }

    /**
     * Determine if an error exists in the email edit text; true if one exists and false otherwise
     */
    private fun isEmailEditTextOnError(editTextValue: Editable?): Boolean {
        // Non-empty text must fully match Patterns.EMAIL_ADDRESS; a match anywhere inside the text
        // is not enough.
        return if (editTextValue.toString().isEmpty()) {
            view?.findViewById<TextInputLayout>(R.id.food_and_bev_email_layout)?.isErrorEnabled = true
            view?.findViewById<TextInputLayout>(R.id.food_and_bev_email_layout)?.error =
                getString(R.string.food_and_bev_billing_email_empty)
            true
        } else if (editTextValue.toString().isEmpty()
            || Patterns.EMAIL_ADDRESS.matcher(editTextValue.toString()).matches()
        ) {
            view?.findViewById<TextInputLayout>(R.id.food_and_bev_email_layout)?.isErrorEnabled = false
            false
        } else {
            view?.findViewById<TextInputLayout>(R.id.food_and_bev_email_layout)?.isErrorEnabled = true
            view?.findViewById<TextInputLayout>(R.id.food_and_bev_email_layout)?.error =
                getString(R.string.food_and_bev_billing_email_error)
            true
        }
    }

    /**
     * Flags an error only while the spinner is visible and the given text equals the select-one
     * string. The error look uses colorError for the label and the spinner tint, full opacity and
     * the error label text. Otherwise the label goes back to textPrimary at half opacity, with a
     * textColorLight tint.
     */
    private fun isTowerNameOnError(selectedItem: String): Boolean {
        return if (view?.findViewById<Spinner>(R.id.food_and_bev_spinner_tower_name)?.visibility == View.VISIBLE
            && selectedItem == getString(R.string.food_and_bev_billing_tower_name_select_one)
        ) {
            activity?.let { context ->
                val accentColor = context.getThemeColorFromAttrId(R.attr.colorError)
                view?.findViewById<TextView>(R.id.food_and_bev_tv_tower_name)?.setTextColor(accentColor)
                view?.findViewById<Spinner>(R.id.food_and_bev_spinner_tower_name)?.background?.setTint(
                    accentColor
                )
            }
            view?.findViewById<TextView>(R.id.food_and_bev_tv_tower_name)?.alpha = 1f
            view?.findViewById<TextView>(R.id.food_and_bev_tv_tower_name)?.text =
                getString(R.string.food_and_bev_billing_tower_name_error)
            true
        } else {
            activity?.let { context ->
                val grayColor = context.getThemeColorFromAttrId(R.attr.textPrimary)
                view?.findViewById<TextView>(R.id.food_and_bev_tv_tower_name)?.setTextColor(grayColor)
            }
            view?.findViewById<TextView>(R.id.food_and_bev_tv_tower_name)?.alpha = 0.5f
            view?.findViewById<TextView>(R.id.food_and_bev_tv_tower_name)?.text =
                getString(R.string.food_and_bev_billing_tower_name)
            activity?.let { context ->
                val grayColor = context.getThemeColorFromAttrId(R.attr.textColorLight)
                view?.findViewById<Spinner>(R.id.food_and_bev_spinner_tower_name)?.background?.setTint(
                    grayColor
                )
            }
            false
        }
    }

    // Utility methods
    private fun getCurrentSpinnerSelectedItemEntryPrompt(): String {
        // Falls back to "", which is then used as the format argument in the entry-prompt
        // messages.
        return getSelectedPickupZoneOrFirst()?.entryPrompt
            ?: ""
    }

    private fun isEntryPromptAvailable(): Boolean {
        // A null requiresEntry counts as false here, so billingFormIsValid then skips the
        // entry-prompt check.
        return getSelectedPickupZoneOrFirst()?.requiresEntry == true
    }

    private fun getCurrentSpinnerSelectedItemRegexRule(): String? {
        // A null rule or regex means the entry prompt takes any non-empty text.
        return getSelectedPickupZoneOrFirst()?.rule?.regex
    }

    private fun getSelectedPickupZoneOrFirst(): PickupZones? {
        // With no adapter set, as for theme parks or a single zone, selectedItem is null and the
        // first zone of the latest response is used. In the multiple-zone case the placeholder
        // itself can come back.
        val dropDownMenu = view?.findViewById<Spinner>(R.id.food_and_bev_spinner_tower_name)
        return dropDownMenu?.selectedItem as PickupZones?
            ?: foodAndBevViewModel.apiOrderWindowsResponseLiveData.value?.pickupZones?.firstOrNull()
    }

    /**
     * Determine if the form is valid and can be submitted; true if all the text fields are valid and false otherwise.
     * Every field is checked so that all errors are shown at once.
     */
    private fun billingFormIsValid(): Boolean {
        // Kotlin's infix and does not short-circuit, so every validator runs and draws its state.
        // For theme parks, the room and tower checks still run but cannot fail the form. A null
        // spinner selection becomes the text "null", which never equals the select-one string. For
        // example, last name "Smith", room "" on a theme park, a valid email and a zone whose
        // requiresEntry is false gives true.
        return !isLastNameEditTextOnError(view?.findViewById<TextInputEditText>(R.id.food_and_bev_last_name_edit_text)?.text) and (!isRoomNumberEditTextOnError(
            view?.findViewById<TextInputEditText>(R.id.food_and_bev_room_number_edit_text)?.text
        ) || foodAndBevViewModel.isThemePark) and
                (!isTowerNameOnError(view?.findViewById<Spinner>(R.id.food_and_bev_spinner_tower_name)?.selectedItem.toString()) || foodAndBevViewModel.isThemePark) and
                // The entry prompt is checked only when the selected or first zone has
                // requiresEntry set to true.
                !isEmailEditTextOnError(view?.findViewById<TextInputEditText>(R.id.food_and_bev_email_edit_text)?.text) and (if (isEntryPromptAvailable()) {
            !isEntryPromptEditTextOnError(view?.findViewById<TextInputEditText>(R.id.food_and_bev_entry_prompt_edit_text)?.text)
        } else {
            true
        })
    }

    /**
     * Given an error message and a positive button string, display an alert dialog containing that information
     */
    internal fun showErrorMessage(errorMessage: String, positiveButtonString: String) {
        // requireActivity throws if the fragment is not attached. The empty positive handler still
        // dismisses the dialog, as AlertDialog does for its buttons.
        AlertDialog.Builder(requireActivity())
            .setMessage(errorMessage)
            .setPositiveButton(positiveButtonString) { _, _ -> }
            .show()
        // This restores the button state that the submit click changed and hides the loading
        // overlay, so the user can try again.
        view?.findViewById<Button>(R.id.food_and_bev_submit_order_button)?.isEnabled = true
        view?.findViewById<Button>(R.id.food_and_bev_submit_order_button)?.isClickable = true
        view?.findViewById<Group>(R.id.loading_container)?.visibility = View.GONE
    }

    /**
     * Pays with accesso Pay: the payment page, styled from the theme, opens in the browser.
     */
    private suspend fun submitOrderWithAccessoPay(lastName: String, email: String) =
        PaymentCheckoutLauncher(this, lastName, email).run()
}
