/*
 * A screen that shows the details of one event, identified by an id and a selected date passed in
 * through fragment arguments. onCreate reads the arguments, onCreateView looks up the views, and
 * onActivityCreated connects to an activity-scoped Events2ViewModel and a fragment-scoped
 * Events2DetailsViewModel whose live data drive the screen. When the complete event arrives, its
 * schedules are filtered against the selected date and normalised by processSchedules into
 * processedSchedules; setupDetailView then fills in the header, time text, tags, call-to-action
 * and calendar buttons. processedSchedules is shared state read by the time text, the
 * full-schedule toggle and the calendar actions, so it must be assigned before setupDetailView
 * runs. Page-view analytics go out once, from whichever of onResume or the data observers runs
 * after the event is loaded.
 */
package com.renvodex.android.te2.events.fragment

import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Color
import android.graphics.Point
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Bundle
import android.provider.CalendarContract
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.renvodex.android.te2.events.Events2Module
import com.renvodex.android.te2.events.R
import com.renvodex.android.te2.events.analytics.EventsAnalytics
import com.renvodex.android.te2.events.analytics.EventsAnalytics.EventsAnalyticsItem
import com.renvodex.android.te2.events.events2.CompleteEvent
import com.renvodex.android.te2.events.events2.CompleteEventAttribute
import com.renvodex.android.te2.events.events2.Events2DetailsViewModel
import com.renvodex.android.te2.events.events2.Events2ViewModel
import com.renvodex.android.te2.events.events2.rest.EventSchedule2
import com.renvodex.android.te2.events.events2.rest.filterOutPastSchedules
import com.renvodex.android.te2.events.util.ShowOptionsHelper
import com.renvodex.android.te2.events.view.EventsDetailTagView
import com.renvodex.android.te2.events.view.TagContainerLayout
import com.renvodex.te2.core.CustomTagView2
import com.renvodex.te2.core.deeplinking.DeepLinkFactory
import com.renvodex.te2.core.glide.GlideApp
import com.renvodex.te2.core.glide.GlideRequests
import com.renvodex.te2.core.model.Poi
import com.renvodex.te2.core.util.DateStringUtil
import com.renvodex.te2.core.util.ImageUtils

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.TimeZone

import org.joda.time.DateTime
import org.joda.time.DateTimeZone

/**
 * Must be created through newInstance, because onCreate throws when the arguments bundle is
 * missing.
 */
class EventsDetailsFragment : Fragment() {
    private var backNavigationImageView: ImageView? = null
    private var collapsingToolbarLayout: CollapsingToolbarLayout? = null
    internal var appBarLayout: AppBarLayout? = null
    private var eventDataLinearLayout: ConstraintLayout? = null
    private var eventDescriptionTextView: TextView? = null
    private var titleTextView: TextView? = null
    private var nestedScrollView: NestedScrollView? = null
    private var headerImageView: ImageView? = null
    private var eventNameTextView: TextView? = null
    /**
     * Never null after onCreate, because a missing EVENT_ID argument falls back to an empty
     * string.
     */
    private var mEventId: String? = null
    /**
     * Epoch milliseconds of the selected date; used as the cutoff for past schedules and as the
     * start point when a full-day schedule is split into days.
     */
    private var mSelectedDate = 0L
    private var events2DetailsViewModel: Events2DetailsViewModel? = null
    private var events2ViewModel: Events2ViewModel? = null
    /**
     * Assigned by event2Observer; stays null until the first non-null emission, so the tag and fab
     * handlers see no POIs before then.
     */
    private var event: CompleteEvent? = null
    private var fabContainer: LinearLayout? = null
    private var fab: FloatingActionButton? = null
    private var fabTextView: TextView? = null
    internal var toolbar: Toolbar? = null
    internal var eventTimeTextView: TextView? = null
    private var fullScheduleTextView: TextView? = null
    private var buttonIdList:List<Int>? = null
    private var heroContainer: ViewGroup? = null
    private var eventDetailsCTALayout: LinearLayout? = null
    private var eventDetailsCTAButton: Button? = null
    private var addToCalendarImageView: ImageView? = null
    private var addToCalendarTextView: TextView? = null
    private var tagContainerLayout: TagContainerLayout? = null
    private var glide: GlideRequests? = null
    /**
     * Output of processSchedules; stays null until the event or the selected day's schedules have
     * been processed.
     */
    private var processedSchedules: List<EventSchedule2>? = null
    /**
     * Set once analytics for the page view have been sent, so onResume and the data observers send
     * them at most once per fragment instance.
     */
    private var mEventSent = false

    // PRIVATE FIELDS
    private var viewRoot: View? = null

    // LIFECYCLE
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d(TAG, "onCreate: called")
        val passedArguments = arguments
                ?: throw IllegalArgumentException("SelectedDate and EventId must not be null")
        // A missing SELECTED_DATE argument reads as 0L, which makes every schedule count as not
        // yet ended.
        mEventId = passedArguments.getString(EVENT_ID, "")
        mSelectedDate = passedArguments.getLong(SELECTED_DATE)
        (activity as? AppCompatActivity)?.let {
            it.supportActionBar?.let { actionBar ->
                actionBar.hide()
                setHasOptionsMenu(true)
            }
        }
        // Glide requests tied to this fragment's lifecycle; loadImage uses them for attribute
        // icons.
        glide = GlideApp.with(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        Log.d(TAG, "onCreateView: called")
        viewRoot = inflater.inflate(R.layout.fragment_events_details, container, false).apply {
            // UI SETUP
            setupUI(this)
        }

        return viewRoot!!
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Scoped to the host activity so it is shared with other screens; the cast requires the
        // fragment to be attached to a FragmentActivity.
        events2ViewModel = ViewModelProviders.of(context as FragmentActivity).get(Events2ViewModel::class.java)
        events2DetailsViewModel = ViewModelProviders.of(this).get(Events2DetailsViewModel::class.java).apply {
            // init receives the id before any observer is attached; the !! holds because onCreate
            // always assigns mEventId.
            init(mEventId!!)
            completeEventLiveData.observe(viewLifecycleOwner, event2Observer)
            walkingTimeTextLiveData.observe(viewLifecycleOwner, walkingTimeTextObserver)
            // The fab and the title's right margin change together, so the title keeps room for
            // the fab while it is shown.
            showWalkingManButtonLiveData.observe(viewLifecycleOwner, Observer { show ->
                if (show == true) {
                    fab?.show()
                    setTitleTextViewMarginInVenue()
                } else {
                    fab?.hide()
                    setTitleTextViewMarginOutOfVenue()
                }
            })
            // A null value counts as disabled.
            enableWalkingManButtonLiveData.observe(viewLifecycleOwner, Observer { enabled -> fab?.isEnabled = (enabled == true) })

        }
    }

    private fun setTitleTextViewMarginOutOfVenue() {
        (eventNameTextView?.layoutParams as ViewGroup.MarginLayoutParams).setMargins(16.dp, 16.dp, 16.dp, 16.dp)
    }

    /**
     * A 96dp right margin, against 16dp when out of venue, keeps the event name clear of the
     * visible fab.
     */
    private fun setTitleTextViewMarginInVenue() {
        (eventNameTextView?.layoutParams as ViewGroup.MarginLayoutParams).setMargins(16.dp, 16.dp, 96.dp, 16.dp)
    }

    /**
     * Converts dp to pixels with the system display density and truncates; at density 1.5, 16.dp
     * is 24 px, and 15.dp is 22 px (22.5 truncated).
     */
    val Int.dp: Int
        get() = (this * Resources.getSystem().displayMetrics.density).toInt()

    override fun onStart() {
        super.onStart()
        // Closes any options popup left open by this screen.
        ShowOptionsHelper.dismissOptions()
    }

    override fun onResume() {
        super.onResume()
        // Sends nothing while the event is not loaded yet; the event observers call this again
        // once data arrives.
        setEventDetailsPageViewed()
        // The listener is reattached on every resume and reads the current event at click time.
        fab?.setOnClickListener {
            // A null POI list is treated as empty.
            val pois = if (event?.poiList != null) event?.poiList!! else emptyList()

            // Exactly one POI opens its walking path directly; any other count, zero included,
            // goes to the POI picker with the whole list.
            when (pois.size) {
                1 -> {
                    val poi = pois[0]
                    events2ViewModel?.showPoiWalkingPath(poi)
                    events2ViewModel?.reportLocationDirectionTapped(event?.title?: "", poi.name?: "")
                }
                else -> {
                    events2ViewModel?.showPoiPicker(pois)
                    events2ViewModel?.reportMultipleLocationDirectionsTapped(event?.title?: "")
                }
            }

        }
    }

    // FUNCTIONS
    private fun setupUI(view: View) {

        // Only looks up views; no data is bound until setupDetailView.
        collapsingToolbarLayout = view.findViewById(R.id.collapsingToolBar)
        eventDataLinearLayout = view.findViewById(R.id.eventDataLinearLayout)
        headerImageView = view.findViewById(R.id.header_image_view)
        appBarLayout = view.findViewById(R.id.appBarLayout)
        eventDescriptionTextView = view.findViewById(R.id.description)
        backNavigationImageView = view.findViewById(R.id.back_image_view)
        titleTextView = view.findViewById(R.id.toolbar_title_text_view)
        nestedScrollView = view.findViewById(R.id.nestedScroll)
        eventNameTextView = view.findViewById(R.id.event_name)
        fabContainer = view.findViewById(R.id.fab_container)
        fab = view.findViewById(R.id.fab)
        fabTextView = view.findViewById(R.id.fab_text)
        toolbar = view.findViewById(R.id.toolbar)
        eventTimeTextView = view.findViewById(R.id.time_text_view)
        fullScheduleTextView = view.findViewById(R.id.full_schedule_textView)
        buttonIdList = ArrayList()
        heroContainer = view.findViewById(R.id.hero_container)
        eventDetailsCTALayout = view.findViewById(R.id.event_details_cta_layout)
        eventDetailsCTAButton = view.findViewById(R.id.event_details_cta_button)
        addToCalendarImageView = view.findViewById(R.id.add_to_calendar_image_view)
        addToCalendarTextView = view.findViewById(R.id.add_to_calendar_text_view)
        tagContainerLayout = view.findViewById(R.id.tags_container)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        // Hides the search item if the menu has one.
        menu.findItem(R.id.action_search)?.isVisible = false
    }

    @Deprecated("")
    internal fun setupDetailView() {}

    /**
     * Binds the loaded event to the views; called by both event2Observer and selectedDayObserver,
     * in each case after processedSchedules has been assigned.
     */
    internal fun setupDetailView(event: CompleteEvent) {
        Log.d(TAG, "setupDetailView: called ${event.id}")
        backNavigationImageView?.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP)
        backNavigationImageView?.setOnClickListener {
            requireActivity().onBackPressed()
        }
        (activity as AppCompatActivity).setSupportActionBar(toolbar)

        headerImageView?.let { imageView ->
            context?.run {
                // A null image URL still loads an empty string, so the no-image placeholder is
                // shown.
                event.mainImageUrl?.let {
                    ImageUtils.loadImage(this, it, imageView, R.drawable.ic_noimage_hero)
                }
                        ?: ImageUtils.loadImage(this, "", imageView, R.drawable.ic_noimage_hero)
            }
        }
        eventNameTextView?.text = event.title
        // The name's width is the screen width minus the fab's width and its right margin; for
        // example 1080 px - 168 px - 48 px gives 864 px.
        val size = Point()
        requireActivity().windowManager.defaultDisplay.getSize(size)
        val fab_right_margin = resources.getDimension(R.dimen.detail_view_fab_right_margin).toInt()
        eventNameTextView?.width = size.x - fab!!.width - fab_right_margin
        // Captured by the toggle listener: true while only the next time is shown, false while the
        // full list is shown.
        var showsSingleTime = true

        setTimeText(eventTimeTextView!!)
        // The full-schedule toggle is offered only when more than one processed schedule exists.
        if (processedSchedules != null && processedSchedules!!.size > 1) {
            fullScheduleTextView!!.visibility = View.VISIBLE
            fullScheduleTextView!!.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    if (showsSingleTime) {
                        setMultipleTimesText(eventTimeTextView!!)
                        fullScheduleTextView!!.setText(R.string.event_prompt_hide_full_schedule)
                    } else {
                        setTimeText(eventTimeTextView!!)
                        fullScheduleTextView!!.setText(R.string.event_prompt_full_schedule)
                    }
                    showsSingleTime = showsSingleTime.not()
                }
            })
        } else {
            fullScheduleTextView!!.visibility = View.GONE
        }

        eventDescriptionTextView?.text = event.description

        // This layout applies when the event has a main image object with an empty src: the fab
        // gets top padding, the back arrow is vertically centred, and the fab text reacts to
        // scrolling.
        if (event.mainImage != null) {
            if (TextUtils.isEmpty(event.mainImage?.src)) {
                fabContainer?.setPadding(0, resources.getDimensionPixelSize(R.dimen.detail_view_fab_top_margin), 0, 0)
                var params = backNavigationImageView!!.layoutParams as RelativeLayout.LayoutParams
                params.topMargin = 0
                params.addRule(RelativeLayout.CENTER_VERTICAL)
                backNavigationImageView?.layoutParams = params
                nestedScrollView?.setOnScrollChangeListener { _, _, scrollY, _, _ ->
                    if (scrollY > (eventDescriptionTextView!!.y - fab!!.y).toInt()) {
                        fabTextView?.visibility = View.GONE
                    } else {
                        // The fab text is shown again only if a walking time has been written into
                        // it.
                        if (!TextUtils.isEmpty(fabTextView?.text)) {
                            fabTextView?.visibility = View.VISIBLE
                        }
                    }
                }
            }
        }

        // Tags are built from the event field, which the observers assign before calling this
        // method.
        viewRoot?.let { setupTags(it.context) }
        val ctaText = event.callToAction?.label
        val ctaUrl = event.callToAction?.link

        // The CTA appears only when both label and link are non-empty; otherwise the layout keeps
        // its inflated visibility.
        if (!ctaText.isNullOrEmpty() && !ctaUrl.isNullOrEmpty()) {
            val deepLink = DeepLinkFactory.createDeepLinkFromUrlString(ctaUrl)
            eventDetailsCTALayout?.visibility = View.VISIBLE
            eventDetailsCTAButton?.text = ctaText
            eventDetailsCTAButton?.setOnClickListener {
                // For an AppLink, the real target is read from the link's "url" query parameter
                // and opened with ACTION_VIEW. Any other link type opens the in-app web view and
                // logs the CTA event.
                if (deepLink is DeepLinkFactory.DeepLink.AppLink) {
                    val itemUri = Uri.parse(ctaUrl)
                    val uri = Uri.parse(itemUri.getQueryParameter("url"))
                    val action = Intent(Intent.ACTION_VIEW, uri)
                    startActivity(action)
                } else {
                    events2ViewModel?.showWebView(event)
                    EventsAnalytics.sendEventsAnalyticsItem(requireActivity(), EventsAnalyticsItem.EventDetailCta, event.id)
                }
            }
        }
        // The calendar icon and its label trigger the same action.
        addToCalendarImageView?.setOnClickListener {
            addToCalendarClick(event)
        }
        addToCalendarTextView?.setOnClickListener {
            addToCalendarClick(event)
        }
    }

    /**
     * Null or empty input is returned unchanged; otherwise the result holds at most
     * MAX_NUMBER_OF_SCHEDULES_TO_SHOW entries. Timed schedules pass through as they are. A
     * full-day schedule is split into midnight-to-midnight slices only when it is the sole input
     * schedule; with several input schedules, each full-day one is kept once with its original
     * range.
     */
    private fun processSchedules(schedules: List<EventSchedule2>?): List<EventSchedule2>? {
        if (schedules.isNullOrEmpty()) {
            return schedules
        }

        // Venue zone used for day boundaries. The selected date itself is a DateTime in the
        // device's default zone.
        val zone = DateTimeZone.forID(Events2Module.currentVenueTimeZone.id)
        val timeZonedStartDate = DateTime(mSelectedDate)
        val processed = ArrayList<EventSchedule2>()
        for (schedule in schedules) {
            // Once the cap is reached, the remaining schedules are skipped.
            if (processed.size >= MAX_NUMBER_OF_SCHEDULES_TO_SHOW) {
                continue
            }
            if (schedule.isFullDay) {
                val originalStart = DateTime(schedule.start)
                val end = DateTime(schedule.end)
                // Split all day entries into entries of a single day each
                var splitStart = if (timeZonedStartDate.isBefore(originalStart)) {
                    originalStart
                } else {
                    timeZonedStartDate
                }

                while (splitStart.isBefore(end) && processed.size < MAX_NUMBER_OF_SCHEDULES_TO_SHOW) {
                    // withZoneRetainFields keeps the wall-clock fields and reinterprets them in
                    // the venue zone, so the calendar date as seen in the default zone becomes a
                    // venue-local midnight.
                    val dayStart = splitStart.withZoneRetainFields(zone)
                            .withTimeAtStartOfDay()
                    val dayEnd = dayStart.plusDays(1)
                    // When the input holds several schedules, the whole original range is added
                    // once rather than split into one-day slices.
                    val event = if (schedules.size > 1) {
                        EventSchedule2(schedule.eventId, originalStart.toDate(), end.toDate(), true)
                    } else {
                        EventSchedule2(schedule.eventId, dayStart.toDate(), dayEnd.toDate(), true)
                    }
                    processed.add(event)
                    if (schedules.size > 1) {
                        break
                    }
                    // Advances by one day while keeping the selected time of day, which is what
                    // the loop's end check compares.
                    splitStart = splitStart.plusDays(1)
                }
            } else {
                processed.add(schedule)
            }
        }

        return processed
    }

    /**
     * One schedule starts a calendar intent directly, while several show a chooser of formatted
     * times. With no schedules nothing opens, but the tap is still reported at the end.
     */
    private fun addToCalendarClick(event: CompleteEvent) {
        processedSchedules?.run {
            if (isNotEmpty()) {
                if(size == 1) {
                    if(get(0).isFullDay) {
                        startCalendarIntentAllDay(event.title, event.description, event.allLocationNames, get(0).start)
                    } else {
                        startCalendarIntent(event.title, event.description, event.allLocationNames, get(0).start, get(0).end)
                    }
                } else {
                    val times = ArrayList<String>()
                    for (i in 0 until size) {
                        val builder = StringBuilder()
                        // Formats with the current venue's zone id, the same formatter used for
                        // the on-screen time text.
                        createDateTimeString(get(i), Events2Module.currentVenueTimeZone.id, builder)
                        times.add(builder.toString())
                    }
                    ShowOptionsHelper.showOptions(requireContext(), times, viewRoot!!, R.string.choose_a_time, object : ShowOptionsHelper.OnOptionSelectedListener {
                        override fun onOptionSelected(position: Int) {
                            // Guards against a chooser position outside the list.
                            if (size > position) {
                                if (get(position).isFullDay) {
                                    startCalendarIntentAllDay(event.title, event.description, event.allLocationNames, get(position).start)
                                } else {
                                    startCalendarIntent(event.title, event.description, event.allLocationNames, get(position).start, get(position).end)
                                }
                            }
                        }
                    })
                }
            }
        }
        events2ViewModel?.reportAddToCalendarTapped()
    }

    /**
     * Opens the calendar app's insert screen with begin and end in epoch milliseconds, marked
     * busy. Any exception from startActivity, such as no app handling the intent, shows the error
     * dialog instead.
     */
    fun startCalendarIntent(title: String?, description: String?, location: String?,
                            startTime: Date, endTime: Date) {
        val intent = Intent(Intent.ACTION_INSERT).setData(CalendarContract.Events.CONTENT_URI)
                .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startTime.time)
                .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endTime.time)
                .putExtra(CalendarContract.Events.TITLE, title)
                .putExtra(CalendarContract.Events.DESCRIPTION, description)
                .putExtra(CalendarContract.Events.EVENT_LOCATION, location)
                .putExtra(CalendarContract.Events.AVAILABILITY, CalendarContract.Events.AVAILABILITY_BUSY)
        try {
            startActivity(intent)
        } catch (e: Exception) {
            showCalendarErrorDialog(title)
        }
    }

    fun startCalendarIntentAllDay(title: String?, description: String?, location: String?,
                                  startTime: Date) {
        // The start date is taken in the venue zone at start of day, then rebuilt as midnight in
        // the device's default zone, so the all-day entry lands on the venue's calendar date.
        val timeZone = DateTimeZone.forID(Events2Module.currentVenueTimeZone.id)
        val timeZonedStart = DateTime(startTime)
                .withZone(timeZone)
                .withTimeAtStartOfDay()
        // Joda months are 1-based and GregorianCalendar months are 0-based, so March (3) becomes
        // 2.
        val calendarStartTime = GregorianCalendar(timeZonedStart.year, timeZonedStart
                .monthOfYear - 1,
                timeZonedStart.dayOfMonth)

        // Only a begin time is passed; the all-day flag marks the entry as whole-day.
        val intent = Intent(Intent.ACTION_INSERT).setData(CalendarContract.Events.CONTENT_URI)
                .putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY,
                        true).putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, calendarStartTime
                .timeInMillis)
                .putExtra(CalendarContract.Events.TITLE, title).putExtra(CalendarContract.Events
                .DESCRIPTION, description)
                .putExtra(CalendarContract.Events.EVENT_LOCATION, location).putExtra(CalendarContract
                .Events.AVAILABILITY, CalendarContract.Events.AVAILABILITY_BUSY)
        try {
            startActivity(intent)
        } catch (e: Exception) {
            showCalendarErrorDialog(title)
        }
    }

    private fun showCalendarErrorDialog(eventName: String?) {
        // The dialog is shown only while attached to an activity; the error is reported whenever a
        // name is given.
        activity?.let { activity ->
            val builder = AlertDialog.Builder(activity)
            builder.setMessage(getString(R.string.add_to_calendar_error))
            builder.setNeutralButton(getString(R.string.ok), { dialog, _ -> dialog.dismiss() })
            val dialog = builder.create()
            dialog.show()
        }
        eventName?.let { events2ViewModel?.reportAddToCalendarError(it) }
    }

    // TAGS
    private fun setupTags(context: Context) {
        // The location tag comes first, followed by one tag per attribute that has values; the
        // container is touched only when at least one tag exists.
        val views = ArrayList<CustomTagView2>()
        getLocationTagView(context)?.let { views.add(it) }
        event?.attributes?.forEach { attribute ->
            getAttributeTagView(attribute, context)?.let {
                views.add(it)
            }
        }
        if (views.isNotEmpty()) {
            tagContainerLayout?.addChildViews(views)
        }
    }

    /**
     * Returns null for a null or empty value list. Otherwise the value labels are joined in order
     * with ", ", so "Kids" and "Family" become "Kids, Family". The icon is loaded only for a
     * non-empty URL.
     */
    private fun getAttributeTagView(attribute: CompleteEventAttribute, context: Context): CustomTagView2? {
        if (!attribute.value.isNullOrEmpty()) {
            val attributeValues = attribute.value!!
            val value = StringBuilder()
            value.append(attributeValues[0].label)
            for (i in 1 until attributeValues.size) {
                value.append(", ").append(attributeValues[i].label)
            }
            return EventsDetailTagView.createTagView(context).apply {
                setLabel(attribute.label)
                setValue(value.toString())
                if (attribute.imageUrl.isNotEmpty()) {
                    loadImage(iconImageView, attribute.imageUrl)
                }
            }
        }
        return null
    }

    private fun loadImage(iv: ImageView, url: String) {
        loadImage(iv, url, 0)
    }

    /**
     * A placeholder id of 0 means no placeholder.
     */
    private fun loadImage(iv: ImageView, url: String, placeHolderResId: Int) {
        if (placeHolderResId != 0) {
            glide?.load(url)?.placeholder(placeHolderResId)?.into(iv)
        } else {
            glide?.load(url)?.into(iv)
        }
    }

    private fun getLocationTagView(context: Context): CustomTagView2? {
        // No POIs means no tag; one POI uses its name, and a null name also means no tag; several
        // POIs show a generic "multiple" string.
        val locationText = when (event?.poiList?.size ?: 0) {
            0 -> null
            1 -> event?.poiList?.get(0)?.name
            else -> getString(R.string.event_location_multiple)
        } ?: return null
        return EventsDetailTagView.createLocationTagView(context).apply {
            setOnClickListener { onLocationClicked() }
            setIconImageResource(R.drawable.sic_location_24)
            setLabel(getString(R.string.location))
            setValue(locationText)
        }
    }

    private fun onLocationClicked() {
        // Several POIs open a chooser and report the prompt, and one POI opens its details
        // directly; with zero POIs nothing happens.
        val numPois = event?.poiList?.size ?: 0
        when {
            (numPois > 1) -> {
                showLocationOptionsList()
                events2ViewModel?.reportMultipleLocationDetailsShowPrompt(event?.title ?: "")
            }
            (numPois == 1) -> getPoiAt(0)?.let { showPoiDetails(it) }
        }
    }

    private fun showLocationOptionsList() {
        val locationOptions = ArrayList<String>()
        // POIs with a null name are left out of the chooser.
        event?.poiList?.forEach { poi -> poi.name?.let { name -> locationOptions.add(name) } }
        ShowOptionsHelper.showOptions(requireContext(), locationOptions, viewRoot!!, 0,
                object : ShowOptionsHelper.OnOptionSelectedListener {
                    override fun onOptionSelected(position: Int) {
                        getPoiAt(position)?.let { poi ->
                            ShowOptionsHelper.dismissOptions()
                            showPoiDetails(poi)
                        }
                    }
                })
    }

    private fun reportShowPoiDetails(poi: Poi, isMultiple: Boolean) {
        val eventName = event?.title ?: ""
        val poiName = poi.name ?: ""
        if (isMultiple) {
            events2ViewModel?.reportMultipleLocationDetailsShow(eventName, poiName)
        } else {
            events2ViewModel?.reportLocationDetailsShow(eventName, poiName)
        }
    }

    private fun showPoiDetails(poi: Poi) {
        events2ViewModel?.showPoiDetail(poi)
        // Whether the report counts as multiple depends on the POI count, not on how the POI was
        // reached.
        reportShowPoiDetails(poi, (event?.poiList?.size ?: 0) > 1)
    }

    /**
     * Returns null when there is no event, no POI list, or the index is out of range.
     */
    private fun getPoiAt(index: Int): Poi? {
        event?.run {
            val numPois = poiList?.size ?: 0
            return when {
                ((index < 0) || (index >= numPois)) -> null
                else -> poiList!![index]
            }
        }
        return null
    }


    // HELPER FUNCTIONS
    private fun setTimeText(textView: TextView) {
        // Earlier venue observers are removed first, so only one of the single-time and
        // multiple-times formatters writes to the text view. Formatting waits for the venue
        // because the time zone comes from it.
        events2DetailsViewModel?.venueLiveData?.removeObservers(viewLifecycleOwner)
        events2DetailsViewModel?.venueLiveData?.observe(viewLifecycleOwner, Observer { venue ->
            processedSchedules?.run {
                if (venue != null && isNotEmpty()) {
                    val formattedTime = StringBuilder()
                    // Shows the first schedule that ends after the selected date, falling back to
                    // the last one; with ends at 9:00 and 12:00 and 10:00 selected, the second is
                    // shown.
                    val nextEvent = firstOrNull { mSelectedDate < it.end.time }
                    createDateTimeString(nextEvent?: get(size - 1), venue.timeZone, formattedTime)
                    textView.text = formattedTime.toString()
                }
            }
        })
    }

    internal fun setMultipleTimesText(textView: TextView) {
        events2DetailsViewModel?.venueLiveData?.removeObservers(viewLifecycleOwner)
        events2DetailsViewModel?.venueLiveData?.observe(viewLifecycleOwner, Observer  { venue ->
            processedSchedules?.run {
                if (venue != null && isNotEmpty()) {
                    val formattedTime = StringBuilder()
                    var first = true
                    var timesCount = 0
                    for (it in this) {
                        // Schedules that ended at or before the selected date are skipped.
                        if (it.end.time <= mSelectedDate) continue
                        ++timesCount
                        // The counter is incremented before the check, so the eleventh upcoming
                        // schedule stops the loop and at most ten lines are shown.
                        if (timesCount > MAX_NUMBER_OF_SCHEDULES_TO_SHOW) break
                        if (!first) {
                            formattedTime.append('\n')
                        } else {
                            first = false
                        }
                        createDateTimeString(it, venue.timeZone, formattedTime)
                    }
                    textView.text = formattedTime.toString()
                }
            }
        })
    }

    /**
     * Appends the start date text, then the start year if it is later than the current year, then
     * either the all-day label or a start time. A time range follows only when the end text
     * differs, and the end date is included only when it falls on a different day.
     */
    private fun createDateTimeString(eventTime: EventSchedule2, timeZoneId: String, stringBuilder: StringBuilder) {
        // The time pattern is formatted in the given zone with the default locale.
        val simpleDateFormat = SimpleDateFormat("h:mm a")
        simpleDateFormat.timeZone = TimeZone.getTimeZone(timeZoneId)

        val startDate = eventTime.start
        val endDate = eventTime.end

        val calendar = Calendar.getInstance().apply {
            timeZone = TimeZone.getTimeZone(timeZoneId)
        }
        // Both date texts come from DateStringUtil, which receives a calendar set to the given
        // zone.
        val startDateStr = DateStringUtil.getStringForDate(context, calendar, startDate, DateStringUtil.Mode.LOCAL)
        val endDateStr = DateStringUtil.getStringForDate(context, calendar, endDate, DateStringUtil.Mode.LOCAL)

        // start date
        stringBuilder.append(startDateStr)
        // start year, if different from current year
        val startCalendar = Calendar.getInstance()
        startCalendar.time = startDate
        val startYear = startCalendar.get(Calendar.YEAR)
        val currectYear = Calendar.getInstance().get(Calendar.YEAR)
        // Past years are never appended, only later ones. The year comes from a default-zone
        // calendar.
        if (startYear > currectYear) stringBuilder.append(", $startYear")
        // start time, if not all day
        stringBuilder.append(' ')

        if (eventTime.isFullDay) {
            stringBuilder.append(getString(R.string.all_day))
        } else {
            val startTimeText = simpleDateFormat.format(startDate)
            val endTimeText = simpleDateFormat.format(endDate)
            val endDateTimeText = if (endDateStr == startDateStr) endTimeText else "$endDateStr $endTimeText"
            stringBuilder.append(startTimeText)
            // only show time range if actually has a range
            if (startTimeText != endDateTimeText) {
                stringBuilder.append(' ').append(getString(R.string.en_dash)).append(' ').append(endDateTimeText)
            }
        }
    }

    companion object {
        private val TAG = EventsDetailsFragment::class.java.simpleName
        /**
         * Cap applied both to processed schedules and to the lines of the full schedule.
         */
        private const val MAX_NUMBER_OF_SCHEDULES_TO_SHOW = 10
        private const val EVENT_ID = "eventId"
        private const val SELECTED_DATE = "SelectedDate"

        // FACTORY
        @JvmStatic
        fun newInstance(eventId: String, selectedDate: Date): EventsDetailsFragment {
            // The id and the date in epoch milliseconds go into the fragment arguments, where
            // onCreate reads them.
            return EventsDetailsFragment().apply {
                val bundle = Bundle()
                bundle.putString(EVENT_ID, eventId)
                bundle.putLong(SELECTED_DATE, selectedDate.time)
                arguments = bundle
            }
        }
    }

    private fun setEventDetailsPageViewed() {
        // Sends only when the details view model exists, the event is loaded, and nothing has been
        // sent yet.
        events2DetailsViewModel?.let {
            if (!mEventSent) {
                event?.let { e ->
                    EventsAnalytics.sendEventsAnalyticsItem(requireActivity(), EventsAnalyticsItem.EventDetails, e.title)
                    events2ViewModel!!.eventDetailsPageViewed(e)
                    mEventSent = true
                }
            }
        }
    }

    // OBSERVERS (Observer variables)
    private val event2Observer = Observer<CompleteEvent?> {
        // A non-null event is stored, and its schedules are filtered against the selected date. If
        // schedules existed but none remain, the selected day's schedules are requested and
        // handled by selectedDayObserver. Otherwise, including when there are no schedules at all,
        // the filtered list is processed and bound. A null event shows a network error dialog
        // whose dismissal navigates back.
        if (it != null) {
            event = it
            val zonedSelectionTime = DateTime(mSelectedDate)
            val filteredEvents = event?.allSchedules?.let { schedules ->
                filterOutPastSchedules(schedules, zonedSelectionTime)
            }
            if (filteredEvents != null && filteredEvents.isEmpty()) {
                event?.let { event ->
                events2ViewModel?.run {
                    val schedule = getSelectedDateEventSchedules(event, Date(mSelectedDate))
                    schedule?.observe(viewLifecycleOwner, selectedDayObserver)
                }
                }
            } else {
                processedSchedules = processSchedules(filteredEvents)
                event?.let { event ->
                setupDetailView(event)
                }
                setEventDetailsPageViewed()
            }
        } else {
            AlertDialog.Builder(requireContext(), R.style.ThemeOverlay_AppCompat_Dialog)
                    .setMessage(R.string.network_error)
                    .setPositiveButton(R.string.ok) { dialog, _ -> dialog.dismiss() }
                    .setOnDismissListener { requireActivity().onBackPressed() }
                    .create()
                    .show()
        }
    }

    /**
     * Runs only after event2Observer has stored the event, which is why event!! holds here.
     */
    private val selectedDayObserver = Observer<List<EventSchedule2>> {
        processedSchedules = processSchedules(it)
        setupDetailView(event!!)
        setEventDetailsPageViewed()
    }

    /**
     * Any emission, null included, makes the fab text visible and shows the fab.
     */
    private val walkingTimeTextObserver = Observer<String?> {
        fabTextView?.text = it
        fabTextView?.visibility = View.VISIBLE
        fab?.show()
    }

}
