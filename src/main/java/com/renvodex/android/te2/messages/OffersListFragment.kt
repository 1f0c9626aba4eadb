/*
 * Shows the current venue's coupon messages as a list of offers, loaded through the data provider
 * that the host activity supplies. onAttach takes the module, data provider and listener from the
 * host, onCreateView builds the list view, and onViewCreated loads the data and starts listening
 * for offer-redeemed broadcasts. Loaded coupons are kept in messages with expired ones removed,
 * then wrapped as OfferViewModel rows in viewModels and handed to the view. A redeemed-offer
 * broadcast sets isRefreshRequired, so the next onResume reloads instead of only pruning, and
 * selecting a row marks its message read and passes it to the host listener.
 */
package com.renvodex.android.te2.messages

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.renvodex.android.te2.messages.MessagesListFragment.MessagesListFragmentListener
import com.renvodex.android.te2.messages.dataprovider.MessagesDataProvider
import com.renvodex.android.te2.messages.offers.BaseOfferViewModel
import com.renvodex.android.te2.messages.offers.OfferListView
import com.renvodex.android.te2.messages.offers.OfferViewModel
import com.renvodex.android.te2.messages.offers.OffersContract
import com.renvodex.android.te2.messages.util.SharedPrefsUtils
import com.renvodex.te2.core.analytics.AnalyticsEvent
import com.renvodex.te2.core.analytics.AnalyticsHelper
import com.renvodex.te2.core.model.Message
import com.renvodex.te2.core.model.MessageType
import java.util.Calendar
import java.util.Collections

class OffersListFragment : Fragment(), OffersContract.Presenter {

    /**
     * Set by the receiver and cleared at the end of each refreshData call; onResume reads it to
     * choose between a full reload and pruning expired offers.
     */
    private var isRefreshRequired = false
    private val offerRedeemedFilter = IntentFilter(MessagesViewModel.ACTION_OFFER_REDEEMED)
    // A redeemed offer makes the next resume reload the list
    private var receiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            isRefreshRequired = true
        }
    }

    /**
     * The host activity, set in onAttach and cleared in onDetach; onOfferSelected dereferences it
     * with !!, so selection is expected only while attached.
     */
    private var listener: MessagesListFragmentListener? = null
    private var dataProvider: MessagesDataProvider? = null
    private var messagesModule: MessagesModule? = null
    private var offerListView: OffersContract.View? = null
    /**
     * Coupons from the last successful load minus expired ones; null until a load succeeds, and a
     * failed load only prunes it.
     */
    private var messages: List<Message>? = null
    /**
     * Rows last passed to the view, rebuilt from scratch on each successful load.
     */
    private val viewModels = mutableListOf<BaseOfferViewModel<*>>()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host must provide both the messages module and the listener; attaching to any other
        // activity throws at once.
        if (context is MessagesModuleProvider) {
            val messagesModule = context.fetchMessagesModule()
            dataProvider = messagesModule?.messagesDataProvider
            this.messagesModule = messagesModule
        } else {
            throw RuntimeException("${context.javaClass.simpleName} must implement ${MessagesModuleProvider::class.java.name}")
        }
        if (context is MessagesListFragmentListener) {
            listener = context
        } else {
            throw RuntimeException("${context.javaClass.simpleName} must implement ${MessagesListFragmentListener::class.java.name}")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_offer_list, container, false).apply {
            // The view gets this fragment as its presenter, so row taps come back through
            // onOfferSelected.
            offerListView = OfferListView(this, this@OffersListFragment).apply {
                showFooter(R.layout.offer_list_view_footer)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Loads first, then registers; the receiver stays registered until onDestroyView
        // unregisters it through the same LocalBroadcastManager.
        refreshData()
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(receiver, offerRedeemedFilter)
    }

    override fun onResume() {
        super.onResume()
        // A redeem broadcast since the last load forces a reload; otherwise only offers that
        // expired while paused are dropped from messages.
        if (isRefreshRequired) {
            refreshData()
        } else {
            removeExpiredMessages()
        }
        messagesModule!!.messagesModuleAnalyticsListener?.onMessageListPageViewed()
        AnalyticsHelper.registerAnalyticsEvent(activity, AnalyticsEvent.PAGE_VIEW, ANALYTICS_PAGE_VIEW, null)
    }

    override fun onDestroyView() {
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(receiver)
        super.onDestroyView()
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    /**
     * Clears the shown offers and shows loading before the asynchronous request; the flag is
     * cleared right after the request starts, not when it completes, so a broadcast arriving
     * during the request still triggers the next reload.
     */
    private fun refreshData() {
        offerListView!!.removeOffers()
        offerListView!!.setLoading(true)
        dataProvider!!.getMessagesForCurrentVenue().addOnSuccessListener {
            handleSuccessfulMessagesResponse(it)
        }.addOnFailureListener {
            handleFailedMessagesRequest()
        }
        isRefreshRequired = false
    }

    private fun handleSuccessfulMessagesResponse(messages: List<Message>) {
        val coupons = messages.filter {
            it.messageType === MessageType.COUPON
        }
        // If the view is gone when the response arrives, nothing is stored or shown.
        offerListView?.let {
            this.messages = coupons
            removeExpiredMessages()
            it.setLoading(false)
            it.showErrorMessage(false)
            viewModels.clear()
            Collections.sort(coupons)
            // Without a context, loading and error state are already cleared but no rows are built
            // or shown.
            context?.let { context ->
                // The rows are the offers left after removeExpiredMessages, in the sorted order.
                for (coupon in this.messages.orEmpty().sorted()) {
                    viewModels.add(OfferViewModel(coupon, context))
                }
                it.showOffers(viewModels)
            }
        }
    }

    /**
     * The previous messages are kept, minus expired ones, while the list shows the error state.
     */
    private fun handleFailedMessagesRequest() {
        removeExpiredMessages()
        offerListView?.run {
            showErrorMessage(true)
            setLoading(false)
        }
    }

    /**
     * Only OfferViewModel rows are expected; the message is marked read in shared preferences when
     * a context exists and is passed to the host even without one, while a row whose model is null
     * does nothing.
     */
    override fun onOfferSelected(offer: BaseOfferViewModel<*>) {
        (offer as OfferViewModel).model?.let { message ->
            context?.let {
                SharedPrefsUtils.markMessageAsRead(it, message)
            }
            listener!!.onMessageListItemSelected(message)
        }
    }

    /**
     * Keeps messages whose expiry is now or later; an offer expiring at 10:00 is dropped when
     * checked at 10:01 but kept at exactly 10:00. A null or empty list is left as it is.
     */
    private fun removeExpiredMessages() {
        messages.takeIf { !it.isNullOrEmpty() }?.let {
            val nowCal = Calendar.getInstance()
            messages = it.filter { message ->
                val expiredCal = Calendar.getInstance().apply {
                    time = message.expiresTime
                }
                !expiredCal.before(nowCal)
            }
        }
    }

    companion object {
        /**
         * Page name sent with the PAGE_VIEW analytics event on every resume.
         */
        const val ANALYTICS_PAGE_VIEW = "OffersList"

        fun newInstance(): OffersListFragment {
            return OffersListFragment()
        }
    }
}
