/*
 * Drives the checkout screen for one add-on, which it receives as a fragment argument. On creation
 * it asks the activity-scoped view model to begin a purchase. A failure there ends in an error
 * dialog that closes the screen. The view observes the view model's live data. The buy-begin
 * result fills the list adapter and the total, the selected payment card gates the purchase
 * button, device data is cached, and progress and error events update the screen. A click sends
 * the cached buy-begin result, the add-on and the device data back to the view model to finish the
 * purchase.
 */
package io.te2.qsmart.purchase

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.solleto.queueing.dto.QueueingBuyBeginResult
import com.solleto.queueing.dto.QueueingException
import com.example.qsmart.R
import com.example.qsmart.databinding.FragmentVqCheckoutListBinding
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.renvodex.te2.core.livedata.EventObserver
import io.te2.qsmart.QSmartModule
import io.te2.qsmart.model.AddOn
import io.te2.qsmart.model.getTotalPriceWithCurrency
import io.te2.qsmart.view.CheckoutAddOnsAdapter
import io.te2.qsmart.viewModel.VqCheckoutViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class VqCheckoutFragment : Fragment() {
    /**
     * Assigned in onCreate from the arguments, so any use before onCreate throws.
     */
    private lateinit var addOn : AddOn
    private var _binding: FragmentVqCheckoutListBinding? = null
    /**
     * Throws if read before onCreateView assigns _binding.
     */
    private val binding get() = _binding!!
    private var checkoutAddOnsAdapter: CheckoutAddOnsAdapter? = null
    /**
     * Cached from deviceDataLiveData and passed along on purchase; it may still be null at click
     * time.
     */
    private var deviceData: String? = null
    /**
     * Cached copy of the latest buy-begin emission; while it is null, a purchase click does
     * nothing beyond disabling the button.
     */
    private var queueingBuyBeginResult: QueueingBuyBeginResult? = null

    private val vqCheckoutViewModel: VqCheckoutViewModel by activityViewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // newInstance stores the add-on under ARG_ADD_ON; a fragment built without it fails here.
        addOn = requireArguments().getParcelable(ARG_ADD_ON)!!
        // launchWhenResumed holds the call until the fragment is resumed and suspends it while the
        // fragment is paused.
        lifecycleScope.launchWhenResumed {
            try {
                vqCheckoutViewModel.buyBegin(addOn)
            } catch (e: Exception) {
                e.printStackTrace()
                // Only QueueingException carries a code: 161 gives the store-closed text, 162
                // gives the sold-out text, and any other code or exception type gives the generic
                // text.
                val stringResource = if (e is QueueingException) e.code.let {
                    when (it) {
                        BuyResultCode.ShopClosed.value -> R.string.virtual_queue_checkout_error_store_closed
                        BuyResultCode.SoldOut.value -> R.string.virtual_queue_checkout_error_sold_out
                        else -> R.string.virtual_queue_checkout_error_generic
                    }
                } else R.string.virtual_queue_checkout_error_generic
                // The activity is null once the fragment is detached, and then no dialog appears.
                displayErrorThenExit(activity, stringResource)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentVqCheckoutListBinding.inflate(inflater, container, false)

        // Sets the button state right away, before the observer below delivers the current value.
        binding.button2.isEnabled = vqCheckoutViewModel.selectedPaymentCardLiveData.value != null

        vqCheckoutViewModel.selectedPaymentCardLiveData.observe(viewLifecycleOwner) {
            binding.button2.isEnabled = it != null
            // Before the buy-begin result arrives there is no CheckoutAddOnsAdapter and the safe
            // cast drops the card; the adapter setup below copies the card in when it is built.
            it?.let { (binding.list.adapter as? CheckoutAddOnsAdapter)?.paymentCardDisplayText = it }
        }

        binding.button2.setOnClickListener {
            if (vqCheckoutViewModel.selectedPaymentCardLiveData.value != null) {
                // Guards against repeated taps; only a later card emission turns the button back
                // on.
                binding.button2.isEnabled = false
                lifecycleScope.launch(Dispatchers.IO) {
                    queueingBuyBeginResult?.let {
                        vqCheckoutViewModel.onCompletePurchaseClicked(it, addOn, deviceData)
                    }
                }
            }
            else Log.v(TAG, "Button clicked, but does not have purchase card")
        }

        // A null emission clears the cached result and leaves the list as it was.
        vqCheckoutViewModel.buyBeginLiveData.observe(viewLifecycleOwner) { queueingBuyBeginResult ->
            this.queueingBuyBeginResult = queueingBuyBeginResult
            queueingBuyBeginResult?.let {
                lifecycleScope.launchWhenResumed {
                    binding.list.run {
                        layoutManager = LinearLayoutManager(context)

                        val currencyCode = QSmartModule.getCurrencyCode()

                        // The first callback forwards the client token supplied by the adapter to
                        // add a card. The second callback re-renders the total from the add-on's
                        // own price.
                        adapter = CheckoutAddOnsAdapter(addOn,
                            currencyCode,
                            { vqCheckoutViewModel.onAddPaymentCardClicked(addOn, it.clientToken) },
                            {
                                lifecycleScope.launchWhenResumed {
                                    binding.purchaseTotalTextView.text =
                                        addOn.getTotalPriceWithCurrency(currencyCode)
                                }
                            }
                        ).apply {
                            // The tax, pretax and total figures come from the server's buy-begin
                            // result, not from the add-on.
                            salesTaxDouble = queueingBuyBeginResult.tax
                            subtotalDouble = queueingBuyBeginResult.pretaxAmount
                            totalDouble = queueingBuyBeginResult.amount

                            // Kept so that later card emissions and the code below can reach this
                            // adapter.
                            checkoutAddOnsAdapter = this
                        }
                        vqCheckoutViewModel.selectedPaymentCardLiveData.value?.let { checkoutAddOnsAdapter?.paymentCardDisplayText = it }

                        // The first total shown is the server amount; a later adapter callback
                        // replaces it with the add-on's computed price.
                        binding.purchaseTotalTextView.text = QSmartModule.getPriceWithCurrency(currencyCode,
                            queueingBuyBeginResult.amount
                        )
                    }
                }
            }
        }

        vqCheckoutViewModel.deviceDataLiveData.observe(viewLifecycleOwner) {
            deviceData = it
        }

        vqCheckoutViewModel.progressBarVisibleLiveData.observe(viewLifecycleOwner) {
            binding.mainProgressBar.visibility = if (it) View.VISIBLE else View.GONE
        }

        vqCheckoutViewModel.errorLiveData.observe(viewLifecycleOwner, EventObserver {
            // Only ShopClosed gets a specific message; every other code falls back to the generic
            // text.
            val stringRes = when (it) {
                BuyDoneResultCode.ShopClosed -> R.string.virtual_queue_checkout_error_store_closed
                else -> R.string.virtual_queue_checkout_error_generic
            }
            displayErrorThenExit(activity, stringRes)
        })

        return binding.root
    }

    /**
     * Shows a dialog whose OK button leaves the screen, but only if the fragment is still visible
     * at that moment.
     */
    private fun displayErrorThenExit(activity: FragmentActivity?, @StringRes messageStringRes: Int) {
        if (activity != null) {
            MaterialAlertDialogBuilder(activity, R.style.QSmartAlertDialogTheme)
                .setMessage(resources.getString(messageStringRes))
                .setPositiveButton(resources.getString(R.string.virtual_queue_checkout_okay)) { _, _ ->
                    if (isVisible) activity.onBackPressed()
                }
                .create()
                .show()
        }
    }

    companion object {
        const val TAG = "VqCheckoutFragment"

        /**
         * Bundle key shared by newInstance and onCreate.
         */
        const val ARG_ADD_ON = "add-on"

        @JvmStatic
        fun newInstance(addOn: AddOn) =
            VqCheckoutFragment().apply {
                arguments =
                    Bundle().apply {
                        putParcelable(ARG_ADD_ON, addOn)
                    }
            }

        /**
         * Compared with QueueingException.code in onCreate; for example SoldOut.value is 162.
         */
        enum class BuyResultCode(val value: Int) {
            Success(0),
            RegisterFailed(150),
            LogOnFailed(151),
            ShopDisabled(160),
            ShopClosed(161),
            SoldOut(162),
            CannotMakeReservations(163),
            InvalidArguments(200),
            InvalidCredentials(201),
            Error(202),
            AlreadyHasActiveSession(203),
            CustomerHasNoStoredCard(204),
            UnknownCardToken(205),
            InvalidTicket(206),
            TicketsRequired(207),
            InvalidBasket(208),
            WrongPrice(209),
            AddonUnavailable(211),
            PrismSession(212),
            NoLocationProvdided(213),
            TooFarFromPark(214),
            NoPasscode(215),
            InvalidDevice(216),
            ExceedsMaxGuests(217)
        }

        /**
         * Values delivered through errorLiveData are matched against these entries when the error
         * observer picks a message.
         */
        enum class BuyDoneResultCode(val value: Int) {
            Success(0),
            NoPendingPurchase(10),
            NotPaid(11),
            ValidationError(12),
            ShopClosed(13),
            DayMismatch(14),
            PaymentPending(15),
            NotCancelled(16),
            InvalidArguments(200),
            InvalidCredentials(201),
            UnknownErrorCode(-700)
        }
    }
}
