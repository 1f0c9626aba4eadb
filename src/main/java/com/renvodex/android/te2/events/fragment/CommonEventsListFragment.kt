/*
 * The base for the events tabs: subclasses supply the LiveData to show and say how to report an
 * empty list or a tap. The view model comes from the activity, so all tabs and the host share the
 * same lists and selection. Views are looked up in onCreateView, then wired and observed in
 * onActivityCreated, which runs after it.
 */
package com.renvodex.android.te2.events.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renvodex.android.te2.events.R
import com.renvodex.android.te2.events.adapter.EventsListAdapter
import com.renvodex.android.te2.events.events2.CompleteEvent
import com.renvodex.android.te2.events.events2.Events2ViewModel
import com.renvodex.android.te2.events.events2.convertToDisplayData

/**
 * One tab of the events list: the events of its LiveData, converted for display, or the empty text.
 * A tap selects the event on the activity's Events2ViewModel.
 */
abstract class CommonEventsListFragment : Fragment() {

    /**
     * Assigned in onActivityCreated before getLiveData is called, so subclasses can read it there.
     */
    protected lateinit var events2ViewModel: Events2ViewModel
    private var eventsListAdapter: EventsListAdapter? = null
    private var recyclerView: RecyclerView? = null
    private var emptyListTextView: View? = null

    abstract fun getLiveData(): LiveData<out List<CompleteEvent>?>

    /**
     * Subclasses may override this to change the display conversion or skip it.
     */
    open fun convertDateData(eventsList: List<CompleteEvent>): List<CompleteEvent> = eventsList.convertToDisplayData()

    abstract fun reportNoEvents()

    abstract fun reportItemClicked(eventTitle: String)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.fragment_common_events_list, container, false)
        recyclerView = root.findViewById(R.id.events_list_recycler_view)
        recyclerView!!.layoutManager = LinearLayoutManager(context)
        emptyListTextView = root.findViewById(R.id.empty_list_text_view)
        return root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        events2ViewModel = ViewModelProviders.of(requireActivity()).get(Events2ViewModel::class.java)
        eventsListAdapter = EventsListAdapter(requireActivity(), object : EventsListAdapter.OnItemClickListener {
            override fun onClick(eventId: String, eventTitle: String) {
                // The selection goes through the shared view model before the tab makes its own
                // report.
                events2ViewModel.selectedEvent = eventId
                reportItemClicked(eventTitle)
            }
        }, null)
        recyclerView?.adapter = eventsListAdapter

        // Observation is tied to the view's lifecycle, so it ends when the view is destroyed and
        // restarts with a new view, replaying the latest list.
        getLiveData().observe(viewLifecycleOwner) { events ->
            val displayEvents = convertDateData(events.orEmpty())
            eventsListAdapter?.setData(displayEvents)
            if (displayEvents.isEmpty()) {
                // This runs on every empty emission, so an empty list delivered twice is reported
                // twice.
                reportNoEvents()
            }
            emptyListTextView?.visibility = if (displayEvents.isEmpty()) View.VISIBLE else View.GONE
            recyclerView?.visibility = if (displayEvents.isEmpty()) View.GONE else View.VISIBLE
        }
    }
}
