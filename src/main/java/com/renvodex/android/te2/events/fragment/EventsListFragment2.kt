/*
 * Shows an events screen with a featured-event banner, a tab strip over a ViewPager of event
 * pages, a calendar button and a search menu action. onCreateView looks up the views, then
 * onActivityCreated fetches the activity-scoped Events2ViewModel and observes its featured and
 * trending LiveData, so the view references must be set before any observer fires. The featured
 * observer fills the banner, and a nested venue observer writes the schedule text in the venue's
 * time zone. The trending observer sets tab titles and rebuilds the pager adapter. onStop saves
 * the selected tab into the view model, and the trending observer selects it again.
 */
package com.renvodex.android.te2.events.fragment

import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.renvodex.android.te2.events.R
import com.renvodex.android.te2.events.adapter.EventsPagerAdapter
import com.renvodex.android.te2.events.analytics.EventsAnalytics
import com.renvodex.android.te2.events.events2.CompleteEvent
import com.renvodex.android.te2.events.events2.Events2ViewModel
import com.renvodex.android.te2.events.events2.convertToDisplayData
import com.renvodex.android.te2.events.events2.rest.EventSchedule2
import com.renvodex.android.te2.events.view.EventsTabLayout
import com.renvodex.te2.core.model.Venue
import com.renvodex.te2.core.util.DateStringUtil
import com.renvodex.te2.core.util.ImageUtils
import com.renvodex.te2.core.view.Te2DatePickerDialog
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.TimeZone

class EventsListFragment2 : Fragment() {

    /**
     * Theme handed to the date picker dialog opened from the calendar button.
     */
    private var mDialogTheme: Int = R.style.DialogTheme
    private lateinit var events2ViewModel: Events2ViewModel
    /**
     * View references stay null until onCreateView runs; the callbacks below dereference them with
     * !!, so they must only run once the view exists.
     */
    private var eventsTab: EventsTabLayout? = null
    private var calendarView: ImageButton? = null
    private var featuredEventImage: ImageView? = null
    private var featuredEventDescription: TextView? = null
    private var featuredEventTitle: TextView? = null
    private var featuredEventLayout: View? = null
    /**
     * Last non-null featured event delivered to featuredEventObserver.
     */
    private var featuredEvent: CompleteEvent? = null
    private var trendingEventsList: List<CompleteEvent>? = null
    private var viewPager: ViewPager? = null
    private var loadingIndicator: View? = null
    /**
     * Venue observer currently registered by getFeaturedEventDisplayDate, kept so the next
     * featured event can detach it before adding its own.
     */
    private var venueObserver: Observer<Venue>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this the framework would not call the menu callbacks below, and the search
        // action would not be added.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_events_list_2, container, false)

        with(view) {
            eventsTab = findViewById(R.id.events_today_trending_tab_layout)
            calendarView = findViewById(R.id.events_calendar_button)
            featuredEventLayout = findViewById(R.id.featured_event_layout)
            featuredEventImage = findViewById(R.id.featured_events_image)
            featuredEventTitle = findViewById(R.id.featured_event_title_tv)
            featuredEventDescription = findViewById(R.id.featured_event_description_tv)
            viewPager = findViewById<View>(R.id.pager) as ViewPager
            loadingIndicator = findViewById(R.id.loading_container)
        }

        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Scoped to the activity, so tab position, selected tab and selected event are shared with
        // other fragments of that activity.
        events2ViewModel = ViewModelProviders.of(requireActivity()).get(Events2ViewModel::class.java)
        // The saved tab picks the analytics item: position 0 reports the plain list, and any other
        // position reports the trending list.
        if (events2ViewModel.positionEventTabLayout == 0) {
            EventsAnalytics.sendEventsAnalyticsItem(requireActivity(),
                    EventsAnalytics.EventsAnalyticsItem.EventList, "")
        } else {
            EventsAnalytics.sendEventsAnalyticsItem(requireActivity(),
                    EventsAnalytics.EventsAnalyticsItem.EventListTrending, "")
        }
        calendarView!!.apply{
            setOnClickListener {
                // Records tab index 2, the same value as CALENDAR_SELECTED, before the picker
                // opens.
                events2ViewModel.selectedTab = 2
                startDatePickerDialog(mDialogTheme)
            }
        }

        // LiveData rejects one observer instance added with two different owners, so the observer
        // is removed before it is observed again with the current viewLifecycleOwner.
        events2ViewModel.featuredEvent2LiveData.removeObserver(featuredEventObserver)
        events2ViewModel.featuredEvent2LiveData.observe(viewLifecycleOwner, featuredEventObserver)

        events2ViewModel.trendingEvent2LiveData.removeObserver(trendingEventsListObserver)
        events2ViewModel.trendingEvent2LiveData.observe(viewLifecycleOwner, trendingEventsListObserver)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.fragment_events_list_menu, menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        // Safe call leaves the menu unchanged when the inflated menu has no search item.
        menu.findItem(R.id.action_search)?.let {
            it.isVisible = true
            it.icon?.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_search) {
            events2ViewModel.showSearchPage()
        }
        // The result comes from the superclass even when search was handled here.
        return super.onOptionsItemSelected(item)
    }

    override fun onStop() {
        super.onStop()
        // Saved here and read back on the next onActivityCreated (analytics) and trending update
        // (tab reselection).
        events2ViewModel.positionEventTabLayout = eventsTab!!.selectedTabPosition
    }

    /**
     * A null event hides the banner and reports it as not shown. A non-null event fills the title,
     * schedule text, image and click handler, then reports it as shown.
     */
    private val featuredEventObserver = Observer<CompleteEvent?> { featuredEvent ->
        if (featuredEvent != null) {
            this@EventsListFragment2.featuredEvent = featuredEvent
            featuredEventLayout!!.visibility = View.VISIBLE
            featuredEventTitle!!.text = featuredEvent.title
            // A full-day schedule gets a date plus an all-day label, a timed one gets a time
            // range, and no schedule clears the description.
            val featuredSchedule = featuredEvent.getCurrentFeaturedScheduleOrNext
            if (featuredSchedule != null && featuredSchedule.isFullDay) {
                getFeaturedEventDisplayDate(featuredSchedule, true, featuredEventDescription)
            } else if (featuredSchedule != null) {
                getFeaturedEventDisplayDate(featuredSchedule, false, featuredEventDescription)
            } else {
                featuredEventDescription!!.text = ""
            }
            val stickerImageUrl = featuredEvent.stickerImageUrl
            if (featuredEventImage != null && context != null) {
                if (stickerImageUrl != null) {
                    ImageUtils.loadImage(context!!, stickerImageUrl,
                        featuredEventImage!!, R.drawable.ic_noimage_hero)
                } else {
                    // With no sticker URL, an empty URL is passed together with the same
                    // ic_noimage_hero fallback.
                    ImageUtils.loadImage(context!!, "",
                        featuredEventImage!!, R.drawable.ic_noimage_hero)
                }
            }
            // The click handler captures this event: it reports the title if present, stores the
            // id as selectedEvent and sends analytics with that id.
            featuredEventLayout!!.setOnClickListener {
                featuredEvent.title?.let {
                    events2ViewModel.featuredEventTapped(it) }
                events2ViewModel.selectedEvent = featuredEvent.id
                EventsAnalytics.sendEventsAnalyticsItem(requireActivity(),
                        EventsAnalytics.EventsAnalyticsItem.EventFeatureEvent, featuredEvent.id)
            }
            events2ViewModel.featuredEventIsShown(true)
        } else {
            featuredEventLayout!!.visibility = View.GONE
            events2ViewModel.featuredEventIsShown(false)
        }}


    /**
     * Writes no text directly. It registers a venue observer so the text is written when
     * venueLiveData emits, using that venue's time zone. Removing the previous observer first
     * means only the latest featured schedule writes the description.
     */
    private fun getFeaturedEventDisplayDate(featuredSchedule: EventSchedule2, isAllDay: Boolean,
                                            featuredEventDescription: TextView?) {
        venueObserver?.let { events2ViewModel.venueLiveData.removeObserver(it) }
        val observer = Observer<Venue> { v ->
            if (isAllDay) {
                if (featuredEventDescription != null) {
                    // EE gives the abbreviated weekday and MMM dd the abbreviated month with a
                    // two-digit day, both in the device's default zone. The label then reads
                    // weekday, month day, then the all-day string.
                    val dayFormat = SimpleDateFormat("EE").format(featuredSchedule.start) + ", " +
                            SimpleDateFormat("MMM dd").format(featuredSchedule.start)
                    featuredEventDescription.text = dayFormat + ", " +
                            this@EventsListFragment2.resources.getString(R.string.event_schedule_all_day)
                }
            } else {
                var timeZoneId: String
                if (v != null) {
                    // A null venue or a venue without a zone leaves the ID empty, and that ID is
                    // passed to TimeZone.getTimeZone unchanged.
                    timeZoneId = v.timeZone ?: ""
                } else {
                    timeZoneId = ""
                }
                val dateStringBuilder = StringBuilder()
                val timeFormat = SimpleDateFormat("h:mm a")
                timeFormat.timeZone = TimeZone.getTimeZone(timeZoneId)
                val start = featuredSchedule.start
                val end = featuredSchedule.end
                val cal = Calendar.getInstance()
                cal.timeZone = TimeZone.getTimeZone(timeZoneId)

                // Start and end day strings come from a calendar set to the venue zone. Comparing
                // them later decides whether the end time carries its own date.
                val startDate = DateStringUtil.getStringForDate(context, cal, start, DateStringUtil.Mode.LOCAL)
                val endDate = DateStringUtil.getStringForDate(context, cal, end, DateStringUtil.Mode.LOCAL)

                //start/end date
                with(dateStringBuilder) {
                    append(startDate)

                    //calculate if we should display year
                    val startCal = Calendar.getInstance()
                    // This calendar uses the device zone. The year is appended only when the start
                    // falls in a later year than now, so an event next year gets ", <year>" and
                    // one this year gets none.
                    startCal.time = start

                    val year = startCal.get(Calendar.YEAR)
                    val currentYear = Calendar.getInstance().get(Calendar.YEAR)
                    if (year > currentYear) {
                        append(", $year")
                    }

                    append("\u0020")
                    if (featuredSchedule.isFullDay) {
                        append(getString(R.string.all_day))
                    } else {
                        val startTime = timeFormat.format(start)
                        var endTime = timeFormat.format(end)
                        // Example: 7:00 PM to 1:00 AM the next day gives "start-date 7:00 PM –
                        // end-date 1:00 AM". A same-day 7:00 PM to 10:00 PM omits the end date,
                        // and identical formatted start and end times show only the start.
                        if (endDate != startDate) {
                            endTime = "$endDate $endTime"
                        }
                        append(startTime)
                        if (startTime != endTime) {
                            append("\u0020").append(getString(R.string.en_dash)).append("\u0020").append(endTime)
                        }
                    }
                }
                dateStringBuilder.toString().let { featuredEventDescription?.text = it }
            }
        }
        venueObserver = observer
        events2ViewModel.venueLiveData.observe(viewLifecycleOwner, observer)
    }

    /**
     * A null or empty list, or one whose display data is empty, sets titles without trending and
     * reports that no trending events were shown. Either way the pager is rebuilt afterwards.
     */
    private val trendingEventsListObserver = Observer<List<CompleteEvent>?> { trendingEventsList ->
        if (trendingEventsList != null && trendingEventsList.isNotEmpty()) {
            this@EventsListFragment2.trendingEventsList = trendingEventsList
            val displayEvents = trendingEventsList.convertToDisplayData()
            if(displayEvents.isNotEmpty()){
                eventsTab!!.apply {
                    setTabTitles(true, null)
                }
            } else {
                eventsTab!!.apply {
                    setTabTitles(false, null)
                }
                events2ViewModel.reportNoTrendingEventsShown(true)
            }
        } else {
            eventsTab!!.apply {
                setTabTitles(false, null)
            }
            events2ViewModel.reportNoTrendingEventsShown(true)
        }
        // The adapter's page count comes from the tab count, so setTabTitles must run first to fix
        // how many tabs exist.
        val adapter = EventsPagerAdapter(
                childFragmentManager, eventsTab!!.tabCount)
        viewPager!!.adapter = adapter
        // Swiping pages moves the tab selection, while the tab listener below moves the pager and
        // records selectedTab, keeping the two in step.
        viewPager!!.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(eventsTab))

        eventsTab!!.addOnTabSelectedListener(EventsTabListener(events2ViewModel, viewPager!!))
        // Restores the saved position. getTabAt returns null for an index outside the tab range,
        // and then nothing is selected.
        eventsTab!!.getTabAt(events2ViewModel.positionEventTabLayout)?.select()
    }

    /**
     * Mirrors a tab selection into both the pager's current page and the view model's selectedTab.
     * Reselection and unselection are ignored.
     */
    private class EventsTabListener constructor(val events2ViewModel: Events2ViewModel,
                                                val viewPager: ViewPager) : TabLayout.OnTabSelectedListener {

        override fun onTabSelected(tab: TabLayout.Tab?) {
            tab?.apply {
                viewPager.currentItem = this.position
                events2ViewModel.selectedTab = this.position
            }
        }

        override fun onTabReselected(tab: TabLayout.Tab?) {/* not used */}
        override fun onTabUnselected(tab: TabLayout.Tab?) {/* not used */}
    }

    private fun startDatePickerDialog(theme: Int) {
        // The picker is bounded by the view model's maxDate and by the current time.
        with(Te2DatePickerDialog.newInstance(events2ViewModel.maxDate, System.currentTimeMillis(), theme)) {
            setOnDateSetListener { year, month, dayOfMonth ->
                val selCalendar = Calendar.getInstance()
                selCalendar.set(Calendar.YEAR, year)
                selCalendar.set(Calendar.MONTH, month)
                selCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                selCalendar.set(Calendar.HOUR_OF_DAY, 0)
                selCalendar.set(Calendar.MINUTE, 0)
                selCalendar.set(Calendar.SECOND, 0)
                // The chosen day is set to 00:00:00.001 in the device's default zone before being
                // passed to the view model.
                selCalendar.set(Calendar.MILLISECOND, 1)
                val date = selCalendar.time

                events2ViewModel.selectCalendarDate(date)
            }
            // Added to the child fragment manager under the date picker tag string.
            show(this@EventsListFragment2.childFragmentManager, this@EventsListFragment2.getString(R.string.tag_date_picker_dialog))
        }
    }

    companion object {
        /**
         * Same tab index that the calendar click assigns to selectedTab.
         */
        private val CALENDAR_SELECTED = 2


        @JvmStatic
        fun newInstance(): EventsListFragment2 {
            return EventsListFragment2()
        }
    }
}
