/*
 * Shows a list of events as rows, each with a sticker image, a title and two tags: one for the
 * schedule time and one for the location. setData supplies the list and onBindViewHolder fills
 * each row, storing the event in the row's view tag so the shared onClick can report its id and
 * title to the OnItemClickListener. getTimeString builds the time tag by first looking for a
 * schedule that covers selectedDate in the venue time zone, then falling back to the event's
 * current or next schedule. A tag whose text is null or empty is hidden.
 */
package com.renvodex.android.te2.events.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.recyclerview.widget.RecyclerView
import com.renvodex.android.te2.events.Events2Module
import com.renvodex.android.te2.events.R
import com.renvodex.android.te2.events.events2.CompleteEvent
import com.renvodex.android.te2.events.events2.rest.EventSchedule2
import com.renvodex.android.te2.events.util.DateStringUtil
import com.renvodex.te2.core.CustomTagView2
import com.renvodex.te2.core.extensions.isSameDayOrAfter
import com.renvodex.te2.core.extensions.isSameDayOrBefore
import com.renvodex.te2.core.extensions.toDeviceTimeZoneGregorieanCalendar
import com.renvodex.te2.core.extensions.toTimeZonedGregorianCalendar
import com.renvodex.te2.core.glide.GlideApp
import com.renvodex.te2.core.glide.GlideRequests
import com.renvodex.te2.core.util.ImageUtils
import org.joda.time.DateTime
import java.util.Date
import java.util.TimeZone

/**
 * The adapter is its own click listener for every row view, so one handler serves all rows.
 */
class EventsListAdapter(private val context: Context, private var onItemClickListener: OnItemClickListener, private var selectedDate: Date?) : RecyclerView.Adapter<EventsListAdapter.ViewHolder>(), View.OnClickListener {

    /**
     * Replaced wholesale by setData; it starts empty, so getItemCount is zero before data arrives.
     */
    private var eventItems: List<CompleteEvent> = ArrayList()
    private var glide: GlideRequests = GlideApp.with(context)

    interface OnItemClickListener {
        fun onClick(eventId: String, eventTitle: String)
    }

    private var inflater: LayoutInflater = LayoutInflater.from(context)

    /**
     * Keeps the caller's list reference and redraws every row.
     */
    fun setData(data: List<CompleteEvent>) {
        this.eventItems = data
        notifyDataSetChanged()
    }

    /**
     * Triggers no redraw, so rows already bound keep their old time text until they are bound
     * again.
     */
    fun setNewSelectedDate(newSelectedDate: Date?) {
        this.selectedDate = newSelectedDate
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View = inflater.inflate(R.layout.event_list_item_2, parent, false)
        view.setOnClickListener(this)
        return ViewHolder(view)
    }

    /**
     * Rows carry their event in the view tag set by onBindViewHolder; a missing or different tag
     * is ignored, and a null title is sent as an empty string.
     */
    override fun onClick(v: View?) {
        val event = v?.tag
        if (event is CompleteEvent) {
            this.onItemClickListener.onClick(event.id, event.title ?: "")
        }
    }

    override fun getItemCount(): Int {
        return eventItems.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        eventItems[position].also { event ->
            holder.itemView.tag = event
            // With no sticker URL an empty string is passed, so the ic_noimage placeholder is
            // shown.
            event?.stickerImageUrl?.let { url ->
                ImageUtils.loadImage(context, url, holder.ivImage, R.drawable.ic_noimage)
            } ?: ImageUtils.loadImage(context, "", holder.ivImage,
                    R.drawable.ic_noimage)
            holder.tvTitle.text = event.title
            setTagView(holder.tagOne, getTimeString(event), holder.guideline)
            setTagView(holder.tagTwo, getLocationString(event), holder.guideline)
        }
    }

    /**
     * Shows the tag with the text, or hides it and moves the guideline to 100% of the parent when
     * the text is null or empty.
     */
    private fun setTagView(tagView: CustomTagView2, text: String?, guideline: Guideline) {
        if (!text.isNullOrEmpty()) {
            tagView.value = text
            tagView.visibility = View.VISIBLE
        } else {
            tagView.visibility = View.GONE
             var params = guideline.layoutParams as ConstraintLayout.LayoutParams
            params.guidePercent = 1f
            guideline.layoutParams = params
        }
    }

    /**
     * Returns the all-day string as soon as the chosen schedule is full day. A schedule found for
     * selectedDate wins, and only if none exists is the event's current or next schedule used. A
     * schedule that started before the reference moment shows only its end time in the ends-at
     * text, while one starting at or after it shows start and end joined by a dash. With no
     * schedule at all the result is empty, which hides the tag.
     */
    private fun getTimeString(event: CompleteEvent): String {
        val amString = context.getString(R.string.am)
        val pmString = context.getString(R.string.pm)
        val timeZone = Events2Module.currentVenueTimeZone
        var schedule: String? = null

        this.selectedDate?.let { selectedDate ->
            val displaySchedule: EventSchedule2? = event.getNextDisplaySchedule(selectedDate, timeZone)
            displaySchedule?.apply {
                if (this.isFullDay) {
                    return context.getString(R.string.event_schedule_all_day)
                }
                val start = DateStringUtil.getLocalTime(timeZone, this.start!!, amString, pmString)
                val end = DateStringUtil.getLocalTime(timeZone, this.end!!, amString, pmString)
                // Compared as instants, so a schedule running from 22:00 the previous evening to
                // 02:00 on the selected day reads as ends-at with its 02:00 end time.
                schedule = if (this.start!!.before(selectedDate)){
                    context.getString(R.string.event_schedule_ends_at, end)
                } else {
                    start +" - " +end
                }
            }
        }

        if (schedule == null) {
            val scheduleOrNext = event.getCurrentScheduleOrNext
            scheduleOrNext?.apply {
                if (this.isFullDay) {
                    return context.getString(R.string.event_schedule_all_day)
                }
                val start = DateStringUtil.getLocalTime(timeZone, this.start!!, amString, pmString)
                val end = DateStringUtil.getLocalTime(timeZone, this.end!!, amString, pmString)
                // Midnight at the start of today in Joda-Time's default zone, used as the
                // reference moment for the fallback schedule.
                val today = Date(DateTime().withTimeAtStartOfDay().toInstant().millis)
                schedule = if (this.start!!.before(today)){
                    context.getString(R.string.event_schedule_ends_at, end)
                } else {
                    start +" - "+end
                }
            }
        }
        return schedule ?: ""
    }

    // First schedule whose start..end days (in venue time) include the selected day.
    private fun CompleteEvent.getNextDisplaySchedule(dateSelected: Date, timeZone: TimeZone): EventSchedule2? {
        // The selected day is read in the device time zone while schedule bounds use the venue
        // zone, and only calendar days are compared, so the time of day does not matter.
        val selectedDate = dateSelected.toDeviceTimeZoneGregorieanCalendar()
        return this.schedules?.firstOrNull { schedule ->
            val start = schedule.start.toTimeZonedGregorianCalendar(timeZone)
            val end = schedule.end.toTimeZonedGregorianCalendar(timeZone)
            selectedDate.isSameDayOrAfter(start) &&
            selectedDate.isSameDayOrBefore(end)
        }
    }

    /**
     * A null poiList yields null and hides the tag, and more than one entry gives the
     * multiple-locations text. An empty or single-entry list shows locationName, and a missing
     * name hides the tag.
     */
    private fun getLocationString(event: CompleteEvent): String? {
        return when {
            event.poiList == null -> null
            event.poiList!!.size > 1 -> context.getString(R.string.event_location_multiple)
            else -> event.locationName ?: ""
        }
    }

    /**
     * Each position is its own view type, so a holder is reused only for the same position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    /**
     * Looks up the row's child views once, when the holder is created.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var ivImage: ImageView = itemView.findViewById(R.id.event_list_item_iv)
        var tvTitle: TextView = itemView.findViewById(R.id.event_list_item_title_tv)
        var tagOne: CustomTagView2 = itemView.findViewById(R.id.tag_one)
        var tagTwo: CustomTagView2 = itemView.findViewById(R.id.tag_two)
        var guideline: Guideline = itemView.findViewById(R.id.guideline)
    }

    companion object {
        private const val TAG = "EventsListAdapter"
    }
}
