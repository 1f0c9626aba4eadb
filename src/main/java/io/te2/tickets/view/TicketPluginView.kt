/*
 * Custom layout that shows one of four panels (loading, ticket list, no tickets, network error)
 * according to a TicketsViewModel scoped to the host activity. On attach it gets the view model,
 * finds its panels and wires click handlers, then observes the ticket list and loading error
 * LiveData. On detach it removes both observers. The observers choose the visible panel and report
 * back to the view model, and every click handler forwards to a view model method.
 */
package io.te2.tickets.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.renvodex.te2.core.tickets.entity.Te2Ticket

import io.te2.tickets.R
import io.te2.tickets.TicketRecyclerViewAdapter
import io.te2.tickets.TicketsViewModel

class TicketPluginView : ConstraintLayout {
    constructor(context: Context) : super(context)
    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)

    /**
     * Set only in onAttachedToWindow, so observers and click handlers must not run before the view
     * is attached.
     */
    private lateinit var ticketsViewModel: TicketsViewModel
    private lateinit var adapter: TicketRecyclerViewAdapter

    /**
     * Panel fields are filled by the init methods from rootView, the top of the window hierarchy,
     * and must be set before any show method runs.
     */
    private lateinit var noTicketsView: View
    private lateinit var ticketListView: View
    private lateinit var networkErrorView: View
    private lateinit var legacyView: View

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The cast throws unless the context is a FragmentActivity, and the activity scope shares
        // one view model with other users in that activity.
        ticketsViewModel = ViewModelProviders.of(context as FragmentActivity).get(TicketsViewModel::class.java)
        setViewModel()
        ticketsViewModel.tickets
        // setViewModel runs first because a LiveData that already holds a value calls a new
        // observer at once, and that observer uses the panel fields. observeForever ignores
        // lifecycles, so the matching removal on detach is required.
        ticketsViewModel.ticketsListLiveData.observeForever(ticketsListObserver)
        ticketsViewModel.ticketsLoadingErrorLiveData.observeForever(ticketsLoadingErrorObserver)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Without these removals the view model would keep calling observers that hold this
        // detached view.
        ticketsViewModel.ticketsListLiveData.removeObserver(ticketsListObserver)
        ticketsViewModel.ticketsLoadingErrorLiveData.removeObserver(ticketsLoadingErrorObserver)
    }

    /**
     * Despite its name it sets no view model; it finds views and attaches listeners. Each call
     * replaces the adapter and the click listeners.
     */
    fun setViewModel() {
        val rootView = rootView
        val headerView = rootView.findViewById<View>(R.id.header)
        val headerViewLink = headerView.findViewById<ImageView>(R.id.textViewHeaderLink)
        headerViewLink.setOnClickListener { onDontSeeTicketSelected() }
        initListView()
        initNoTicketsView()
        initTicketErrorView()
        initLegacyView()
    }

    private fun initListView() {
        val rootView = rootView
        ticketListView = rootView.findViewById(R.id.ticket_list_view)
        val addTicketButton = ticketListView.findViewById<View>(R.id.add_ticket_link)
        val shopTicketsButton = ticketListView.findViewById<View>(R.id.shop_tickets_link)
        val shopTicketLinkText = shopTicketsButton.findViewById<TextView>(R.id.textViewLink)
        shopTicketLinkText.setText(R.string.link_buy_tickets)
        val addTicketLinkText = addTicketButton.findViewById<TextView>(R.id.textViewLink)
        addTicketLinkText.setText(R.string.link_add_ticket)

        // We need a Layout Manager for the ticket list so here's a horizontal one.
        val layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        this.adapter = TicketRecyclerViewAdapter()
        val recyclerView: RecyclerView = rootView.findViewById(R.id.recyclerView_tickets)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = this.adapter

        // The list panel and the no-tickets panel send their buttons to the same two handlers.
        addTicketButton.setOnClickListener { v: View? -> onAddTicketSelected() }
        shopTicketsButton.setOnClickListener { v: View? -> onShopTicketsSelected() }
    }

    private fun initNoTicketsView() {
        val rootView = rootView
        noTicketsView = rootView.findViewById(R.id.no_tickets_view)
        val addTicketButton = noTicketsView.findViewById<View>(R.id.no_tickets_add_ticket)
        val shopTicketsButton = noTicketsView.findViewById<View>(R.id.no_tickets_shop_tickets)
        addTicketButton.setOnClickListener { v: View? -> onAddTicketSelected() }
        shopTicketsButton.setOnClickListener { v: View? -> onShopTicketsSelected() }
    }

    private fun initTicketErrorView() {
        val rootView = rootView
        networkErrorView = rootView.findViewById(R.id.ticket_error_view)
    }

    private fun initLegacyView() {
        legacyView = rootView.findViewById(R.id.legacy_passes_view)
        // The boolean resource decides the legacy panel; when false, its visibility stays as the
        // layout defines it and it gets no click listener.
        val showLegacyButton = context.resources
                .getBoolean(R.bool.enableTicketsDualityMode)

        if (showLegacyButton) {
            legacyView.visibility = View.VISIBLE
            legacyView.setOnClickListener { v: View? ->
                ticketsViewModel.selectLegacyPasses()
            }
        }
    }

    /**
     * showLoading runs and is replaced in the same synchronous call. For example, three tickets
     * show the list, fill the adapter and repost to ticketListLiveData, while a null or empty list
     * shows the no-tickets panel.
     */
    private val ticketsListObserver = Observer<MutableList<Te2Ticket>> { tickets ->
        showLoading()
        if (tickets?.isNotEmpty() == true) {
            showTicketList()
            adapter.tickets = tickets
            ticketsViewModel.ticketListLiveData.postValue(tickets)
        } else {
            showNoTicketsInfo()
        }
    }

    /**
     * The error string is ignored; every emission shows the error panel.
     */
    private val ticketsLoadingErrorObserver = Observer<String> {
        showNetworkErrorInfo()
    }

    private fun showLoading() {
        noTicketsView.visibility = View.GONE
        networkErrorView.visibility = View.GONE
        ticketListView.visibility = View.GONE
        // The loading view is looked up on this layout on each call, not cached from rootView like
        // the other panels.
        findViewById<FrameLayout>(R.id.loadingView).visibility = View.VISIBLE
    }

    private fun showTicketList() {
        noTicketsView.visibility = View.GONE
        networkErrorView.visibility = View.GONE
        ticketListView.visibility = View.VISIBLE
        findViewById<FrameLayout>(R.id.loadingView).visibility = View.GONE
        // Tells the view model that tickets are on screen; showNoTicketsInfo reports false.
        ticketsViewModel.isTicketsDisplayed(true)
    }

    private fun showNoTicketsInfo() {
        ticketListView.visibility = View.GONE
        networkErrorView.visibility = View.GONE
        noTicketsView.visibility = View.VISIBLE
        findViewById<FrameLayout>(R.id.loadingView).visibility = View.GONE
        ticketsViewModel.isTicketsDisplayed(false)
    }

    private fun showNetworkErrorInfo() {
        ticketListView.visibility = View.GONE
        noTicketsView.visibility = View.GONE
        networkErrorView.visibility = View.VISIBLE
        findViewById<FrameLayout>(R.id.loadingView).visibility = View.GONE
        // Lets the view model react each time the error panel is shown.
        ticketsViewModel.onErrorRetrievingTicketsDisplayed()
    }

    private fun onAddTicketSelected() {
        ticketsViewModel.addTicketSelected()
    }

    private fun onShopTicketsSelected() {
        ticketsViewModel.shopTicketSelected()
    }

    private fun onDontSeeTicketSelected() {
        ticketsViewModel.setDontSeeTicketsSelected()
    }
}
