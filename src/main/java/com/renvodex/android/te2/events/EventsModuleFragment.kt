/*
 * Hosts the events screens in one child container and swaps them when one-shot events arrive from
 * an Events2ViewModel shared with the activity. The list is placed once, on first creation. The
 * day view and the details are pushed onto the child back stack, which handleBackPressed pops.
 * Observers follow the view lifecycle, so they stop with the view and are added again when the
 * view is recreated.
 */
package com.renvodex.android.te2.events

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.renvodex.android.te2.events.events2.Events2ViewModel
import com.renvodex.android.te2.events.fragment.EventsDetailsFragment
import com.renvodex.android.te2.events.fragment.EventsListFragment2
import com.renvodex.android.te2.events.fragment.SelectedEventFragment
import com.renvodex.te2.core.livedata.EventObserver
import com.renvodex.te2.core.model.EventFilter
import java.util.Date

/**
 * The events module's screen: the events list, then the events of a picked day and an event's
 * details in its own container, as the activity's Events2ViewModel asks.
 */
class EventsModuleFragment : Fragment(R.layout.fragment_events_module) {

    private lateinit var events2ViewModel: Events2ViewModel

    /**
     * Null before the fragment is attached; otherwise it is whatever the container holds now.
     */
    private val shownFragment: Fragment?
        get() = if (isAdded) childFragmentManager.findFragmentById(R.id.events_module_container) else null

    val isEventDetailsFragmentShown: Boolean
        get() = shownFragment is EventsDetailsFragment

    /** The module has no category list screen. */
    val isEventsCategoriesFragmentShown: Boolean
        get() = false

    /** The module has no search screen. */
    val isEventsSearchFragmentShown: Boolean
        get() = false

    /** The module has no filter screen, so no filter is selected. */
    val selectedFilters: List<EventFilter>?
        get() = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Only on a fresh start; after recreation the fragment manager restores the shown screen
        // and its back stack.
        if (savedInstanceState == null) {
            childFragmentManager.beginTransaction()
                    .replace(R.id.events_module_container, EventsListFragment2.newInstance())
                    .commit()
        }
        // Scoped to the activity, so anything posting to the activity's instance reaches these
        // observers.
        events2ViewModel = ViewModelProviders.of(requireActivity()).get(Events2ViewModel::class.java)
        events2ViewModel.selectedCalendarDate.observe(viewLifecycleOwner, EventObserver { date ->
            val selectedEventFragment = shownFragment as? SelectedEventFragment
            if (selectedEventFragment != null) {
                selectedEventFragment.setNewDate(date)
            } else {
                show(SelectedEventFragment.newInstance(date), SelectedEventFragment.TAG)
            }
        })
        events2ViewModel.onEventSelectedLiveData.observe(viewLifecycleOwner, EventObserver { eventId ->
            show(EventsDetailsFragment.newInstance(eventId, Date()), EventsDetailsFragment::class.java.name)
        })
        events2ViewModel.onSelectedDateEventSelectedLiveData.observe(viewLifecycleOwner, EventObserver { (eventId, date) ->
            show(EventsDetailsFragment.newInstance(eventId, date), EventsDetailsFragment::class.java.name)
        })
    }

    private fun show(fragment: Fragment, name: String) {
        childFragmentManager.beginTransaction()
                .replace(R.id.events_module_container, fragment)
                .addToBackStack(name)
                .commit()
    }

    /**
     * Goes back one screen within the module; false when the list is shown and the host should leave.
     */
    fun handleBackPressed(): Boolean {
        // Each show adds one entry, so popping steps back one screen at a time down to the list.
        if (childFragmentManager.backStackEntryCount > 0) {
            childFragmentManager.popBackStack()
            return true
        }
        return false
    }

    companion object {
        @JvmStatic
        fun newInstance() = EventsModuleFragment()
    }
}
