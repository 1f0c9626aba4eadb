/*
 * Shows the activity-wide ticket list as swipeable pages and moves between them when the shared
 * view model emits events. onAttach takes the view model from the host activity, and
 * onActivityCreated then subscribes five observers tied to the view's lifecycle. The list observer
 * installs a fresh adapter. The index, next and previous observers turn the ViewPager, and the
 * barcode event opens a fullscreen activity. attachFragment pushes this fragment onto the back
 * stack with slide animations.
 */
package io.te2.tickets.ticketDetails

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager

import com.renvodex.te2.core.livedata.EventObserver
import com.renvodex.te2.core.tickets.entity.Te2Ticket

import io.te2.tickets.R
import io.te2.tickets.TicketsViewModel

class TicketPagerFragment : Fragment() {

    /**
     * Assigned in onAttach from the activity-scoped provider, so fragments of the same activity
     * share one instance; reading it before attach throws.
     */
    lateinit var ticketsViewModel: TicketsViewModel

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Binding to viewLifecycleOwner stops these observers when the view is destroyed. They are
        // added again with the new view when the fragment comes back from the back stack.
        ticketsViewModel.ticketListLiveData.observe(viewLifecycleOwner, getTicketsObserver)
        ticketsViewModel.viewPreviousTicketLiveData.observe(viewLifecycleOwner, previousTicketObserver)
        ticketsViewModel.viewNextTicketLiveData.observe(viewLifecycleOwner, nextTicketObserver)
        ticketsViewModel.selectedTicketIndex.observe(viewLifecycleOwner, selectedTicketObserver)
        ticketsViewModel.viewTicketBarcodeFullScreenLiveData.observe(viewLifecycleOwner, ticketBarcodeFullScreenObserver)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
            inflater.inflate(R.layout.fragment_ticket_pager, container, false)

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast throws ClassCastException when the host is not a FragmentActivity.
        ticketsViewModel = ViewModelProviders.of(context as FragmentActivity).get(TicketsViewModel::class.java)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The click hides the tapped view and pops this fragment through back handling, then
        // notifies the view model.
        view.findViewById<ImageView>(R.id.constraintLayout).setOnClickListener {
            it.visibility = View.INVISIBLE
            activity?.onBackPressed()
            ticketsViewModel.onTicketDetailsBackButtonSelected()
        }
    }

    private fun viewTicketDetail(index: Int) {
        // Does nothing when the view or pager is absent; passing true makes the page change
        // smooth-scroll.
        view?.findViewById<ViewPager>(R.id.ticketPager)?.apply {
            setCurrentItem(index, true)
        }
    }

    private val getTicketsObserver = Observer<List<Te2Ticket>> { ticketList ->
        ticketList?.let {
            // Each emitted list replaces the adapter instead of updating it; the child fragment
            // manager keeps the page fragments owned by this fragment.
            view?.findViewById<ViewPager>(R.id.ticketPager)?.apply { adapter = TicketPagerAdapter(childFragmentManager, ticketList) }
        }
    }

    private val selectedTicketObserver = Observer<Int> { index ->
        index?.let {
            viewTicketDetail(index)
        }
    }

    private val nextTicketObserver = Observer<Void> {
        with(view?.findViewById<ViewPager>(R.id.ticketPager)) {
            if(this == null) {
                viewTicketDetail(0)
                return@Observer
            }

            // Wraps forward: with 3 tickets on index 2, 2+1 < 3 fails, so it goes to index 0.
            if(this.currentItem+1 < this.adapter!!.count) {
                viewTicketDetail(this.currentItem+1)
            } else viewTicketDetail(0)
        }
    }

    private val previousTicketObserver = Observer<Void> {
        with(view?.findViewById<ViewPager>(R.id.ticketPager)) {
            if(this == null) {
                return@Observer
            }

            // With 3 tickets, index 2 moves to 1. Index 0 passes count, which ViewPager clamps to
            // the last page, index 2.
            if(this.currentItem-1 >= 0) {
                viewTicketDetail(this.currentItem-1)
            } else viewTicketDetail(this.adapter!!.count)
        }
    }

    private val ticketBarcodeFullScreenObserver = EventObserver<Te2Ticket> {
        // requireContext throws if the fragment is no longer attached when the event arrives.
        requireContext().let { context ->
            TicketBarcodeFullscreenActivity.launchActivity(it, context)
        }
    }

    /**
     * FragmentPagerAdapter keeps created page fragments in the fragment manager; getItem runs only
     * for item ids without an existing fragment, and each ticket instance has its own item id.
     */
    class TicketPagerAdapter(fm: FragmentManager, var tickets: List<Te2Ticket>) : FragmentPagerAdapter(fm) {
        override fun getItemId(position: Int) = System.identityHashCode(tickets[position]).toLong()

        override fun getItem(position: Int): Fragment {
            return TicketDetailsFragment.newInstance(tickets[position])
        }

        override fun getCount() = tickets.size
    }

    companion object {
        fun attachFragment(supportFragmentManager: FragmentManager, containerId: Int) {
            // Replaces whatever fills containerId. The first two animations run on entry and exit,
            // the last two when the entry is popped.
            val ticketPagerDestinationFragment = supportFragmentManager
                    .beginTransaction()
            ticketPagerDestinationFragment.setCustomAnimations(R.anim.slide_in_right,
                    R.anim.slide_out_left,
                    R.anim.slide_in_left,
                    R.anim.slide_out_right)
            ticketPagerDestinationFragment.replace(containerId, TicketPagerFragment())
                    .addToBackStack("TicketDetailsFragment")

            ticketPagerDestinationFragment.commit()
        }
    }
}
