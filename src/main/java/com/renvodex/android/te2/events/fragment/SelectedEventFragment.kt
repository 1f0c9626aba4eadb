/*
 * Shows the events for one chosen day. The day arrives as epoch milliseconds in the fragment
 * arguments, is turned into a locale-ordered title, and the activity-scoped Events2ViewModel is
 * asked to load that day's events. Results come back through selectedDayObserver, which hides the
 * loading indicator, fills the adapter or shows the empty view, and reports empty or failed loads
 * back to the view model. The view model is only assigned in onActivityCreated, so setNewDate, the
 * click handlers and the report methods depend on that having run first.
 */
package com.renvodex.android.te2.events.fragment

import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.renvodex.android.te2.events.Events2Module
import com.renvodex.android.te2.events.R
import com.renvodex.android.te2.events.adapter.EventsListAdapter
import com.renvodex.android.te2.events.events2.CompleteEvent
import com.renvodex.android.te2.events.events2.Events2ViewModel
import com.renvodex.android.te2.events.events2.convertToDisplaySelectedDateData
import com.renvodex.te2.core.view.Te2DatePickerDialog

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class SelectedEventFragment : Fragment() {

    private var eventsTitleTextView: TextView? = null
    private var loadingIndicator: View? = null
    private var selectedDateEventString: String? = null
    private var eventsListAdapter: EventsListAdapter? = null
    private var emptyListTextView: TextView? = null
    private var recyclerView: RecyclerView? = null
    private var mDialogTheme = R.style.DialogTheme
    private var calendarView: ImageButton? = null
    /**
     * Set from the arguments in onCreate and replaced by setNewDate; the observer and every report
     * call read the current value.
     */
    private lateinit var selectedDateEvent: Date

    private lateinit var events2ViewModel: Events2ViewModel

    /**
     * A null list is treated as a load failure and an empty list as no events. A non-empty list
     * can still convert to an empty display list, which is also reported as no events; all three
     * cases end at showEmptyViewForTheRecyclerView.
     */
    private val selectedDayObserver = Observer<List<CompleteEvent>> { events ->
        hideLoadingIndicator()
        when {
            events == null -> reportLoadingSelectedEventsFailed()
            events.isEmpty() -> reportNoEvents()
            else -> {
                // The conversion uses both the selected date and the venue time zone, and the
                // adapter is given the new date before it receives the data.
                val displayEvents = events.convertToDisplaySelectedDateData(selectedDateEvent, Events2Module.currentVenueTimeZone)
                eventsListAdapter?.setNewSelectedDate(selectedDateEvent)
                eventsListAdapter?.setData(displayEvents)
                if (displayEvents.isEmpty()) {
                    reportNoEvents()
                } else {
                    hideEmptyViewForTheRecyclerView()
                    // Returning here skips the final empty-view call, so only a non-empty display
                    // list leaves the list visible.
                    return@Observer
                }
            }
        }
        // Reached for a null list, an empty list, or a list that converted to nothing.
        showEmptyViewForTheRecyclerView()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Bundle.getLong returns 0 for a missing key, so null only occurs when there are no
        // arguments at all; a missing key hits the zero check instead.
        selectedDateEvent = arguments?.getLong(SELECTED_DATE_EVENT).let {
            if (it == null) throw IllegalArgumentException("SelectedDate must not be null")
            if (it == 0L) throw IllegalArgumentException("SelectedDate must not be 0")
            Date(it)
        }

        selectedDateEventString = convertToDisplayFormat(selectedDateEvent)
        setHasOptionsMenu(true)
    }

    @Suppress("SameParameterValue")
    private fun convertToDisplayFormat(date: Date): String {
        return try {
            // getBestDateTimePattern reorders weekday, month and day to suit the current locale
            // before formatting.
            val format = DateFormat.getBestDateTimePattern(Locale.getDefault(), "EE MMM dd")
            val newDateString = SimpleDateFormat(format, Locale.getDefault()).format(date)
            val currentEE = SimpleDateFormat("EE", Locale.getDefault()).format(date)
            newDateString.replace(currentEE, currentEE)
        } catch (e: ParseException) {
            e.printStackTrace()
            ""
        }
    }

    /**
     * The reload result is delivered through selectedDayObserver, which hides the indicator shown
     * here.
     */
    fun setNewDate(selectedDate: Date) {
        selectedDateEvent = selectedDate
        selectedDateEventString = convertToDisplayFormat(selectedDate)
        eventsTitleTextView?.text = selectedDateEventString
        showLoadingIndicator()
        events2ViewModel.getEventsListByDay(selectedDateEvent)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.fragment_selected_event, container, false)
        setUpUI(root)
        return root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Scoping to the activity lets this fragment share one view model with the other fragments
        // of the same activity.
        events2ViewModel = ViewModelProviders.of(requireActivity()).get(Events2ViewModel::class.java)

        // calendarView was found in onCreateView, which runs before this method.
        calendarView?.setOnClickListener {
            events2ViewModel.selectedTab = 2
            startDatePickerDialog(mDialogTheme)
        }

        // The adapter is built here rather than in setUpUI because it needs the activity and the
        // parsed selected date.
        eventsListAdapter = EventsListAdapter(requireActivity(), OnEventsItemClickListener(), selectedDateEvent)

        recyclerView?.adapter = eventsListAdapter

        // Observing with viewLifecycleOwner stops updates once the view is destroyed; the load is
        // requested only after the observer is attached.
        events2ViewModel.eventsListByDayLiveData.observe(viewLifecycleOwner, selectedDayObserver)
        events2ViewModel.getEventsListByDay(selectedDateEvent)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.fragment_events_list_menu, menu)
    }

    /**
     * The null checks let this run on menus without the search item; when present, it is forced
     * visible and tinted white.
     */
    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        val item = menu.findItem(R.id.action_search)
        if (item != null) item.isVisible = true
        if (item != null) item.icon?.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_search) {
            // Search is opened through the view model, and the superclass result is still
            // returned.
            events2ViewModel.showSearchPage()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * The loading indicator stays visible until the first observer callback hides it.
     */
    private fun setUpUI(root: View) {
        eventsTitleTextView = root.findViewById(R.id.events_today_trending_tab_layout)
        eventsTitleTextView?.let { it.text = selectedDateEventString }

        calendarView = root.findViewById(R.id.events_calendar_button)
        emptyListTextView = root.findViewById(R.id.empty_list_text_view)
        recyclerView = root.findViewById(R.id.events_list_recycler_view)
        recyclerView!!.layoutManager = LinearLayoutManager(context)

        loadingIndicator = root.findViewById(R.id.loading_container)
        showLoadingIndicator()
    }

    private fun showLoadingIndicator() {
        loadingIndicator?.visibility = View.VISIBLE
    }

    private fun hideLoadingIndicator() {
        loadingIndicator?.visibility = View.GONE
    }

    private fun reportNoEvents() {
        events2ViewModel.reportNoEventsForSelectedDate(selectedDateEvent)
    }

    private fun reportLoadingSelectedEventsFailed() {
        events2ViewModel.reportSelectedDateEventsLoadingFailed(selectedDateEvent)
    }

    private fun reportItemClicked(eventTitle: String) {
        events2ViewModel.reportSelectedDateEventItemClicked(eventTitle, selectedDateEvent)
    }

    private fun onEventsItemClicked(eventId: String) {
        events2ViewModel.setSelectedDateSelectedEvent(eventId, selectedDateEvent)
    }

    private fun showEmptyViewForTheRecyclerView() {
        emptyListTextView?.visibility = View.VISIBLE
        recyclerView?.visibility = View.GONE
    }

    private fun hideEmptyViewForTheRecyclerView() {
        emptyListTextView?.visibility = View.GONE
        recyclerView?.visibility = View.VISIBLE
    }

    /**
     * The picker is limited by the view model's maximum date and opens on the current time.
     */
    private fun startDatePickerDialog(theme: Int) {
        val triPetButtonDatePickerDialog = Te2DatePickerDialog.newInstance(
            // Set a maximum date
            events2ViewModel.maxDate,
            System.currentTimeMillis(),
            theme
        )
        // Calendar.getInstance uses the device's default time zone, not the venue time zone used
        // when converting events.
        triPetButtonDatePickerDialog.setOnDateSetListener { y, m, d ->
            // Start of the picked day, plus one millisecond
            val calendar = Calendar.getInstance()
            calendar.set(Calendar.YEAR, y)
            calendar.set(Calendar.MONTH, m)
            calendar.set(Calendar.DAY_OF_MONTH, d)
            calendar.set(Calendar.HOUR_OF_DAY, 0)
            calendar.set(Calendar.MINUTE, 0)
            calendar.set(Calendar.SECOND, 0)
            calendar.set(Calendar.MILLISECOND, 1)
            // No load is started here; the indicator is hidden when selectedDayObserver next
            // fires.
            showLoadingIndicator()

            val calendarDateSelected = calendar.time
            events2ViewModel.selectCalendarDate(calendarDateSelected)
        }
        // Using childFragmentManager ties the dialog to this fragment.
        triPetButtonDatePickerDialog.show(childFragmentManager, getString(R.string.tag_date_picker_dialog))
    }

    /**
     * As an inner class it can reach the fragment's private handlers; each click first records the
     * selected event, then reports the click.
     */
    inner class OnEventsItemClickListener : EventsListAdapter.OnItemClickListener {
        override fun onClick(eventId: String, eventTitle: String) {
            onEventsItemClicked(eventId)
            reportItemClicked(eventTitle)
        }
    }

    companion object {

        const val TAG = "SelectedEventFragment"

        const val CALENDAR_SELECTED = 2
        const val SELECTED_DATE_EVENT = "SelectedDateEvent"

        @JvmStatic
        fun newInstance(selectedDateEvent: Date) = SelectedEventFragment().apply {
            val args = Bundle()
            args.putLong(SELECTED_DATE_EVENT, selectedDateEvent.time)
            arguments = args
        }
    }
}
