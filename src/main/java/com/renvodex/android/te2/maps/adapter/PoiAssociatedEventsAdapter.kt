/*
 * Shows a POI's events in a RecyclerView. setData swaps in the list and the venue's time zone
 * together. Each bind formats the start time in that zone and connects the row's tap to the
 * listener.
 */
package com.renvodex.android.te2.maps.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.renvodex.android.te2.maps.R
import com.renvodex.android.te2.maps.poi.PoiEvent
import org.joda.time.DateTime
import java.text.SimpleDateFormat
import java.util.TimeZone

/**
 * The events held at a POI: title and start time in the venue's time zone. A tap hands the event's
 * id and title to the listener.
 */
class PoiAssociatedEventsAdapter(private val context: Context, private val listener: OnItemClickListener) :
        RecyclerView.Adapter<PoiAssociatedEventsAdapter.ViewHolder>() {

    interface OnItemClickListener {
        fun onClick(eventId: String, eventTitle: String)
    }

    private var events: List<PoiEvent> = emptyList()
    /**
     * The device zone until setData supplies the venue's.
     */
    private var timeZone: TimeZone = TimeZone.getDefault()

    fun setData(events: List<PoiEvent>, timeZone: TimeZone) {
        this.events = events
        this.timeZone = timeZone
        // The whole list is redrawn, because no difference between old and new lists is worked
        // out.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
            ViewHolder(LayoutInflater.from(context).inflate(R.layout.poi_associated_event_item, parent, false))

    override fun getItemCount(): Int = events.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val event = events[position]
        holder.title.text = event.title
        // No start time gives empty text. A string that Joda can't parse throws here.
        holder.time.text = event.startTime?.let {
            // A new formatter on each bind, using the device locale and the adapter's zone rather
            // than the device's.
            SimpleDateFormat("EEE, MMM d h:mm a").apply { timeZone = this@PoiAssociatedEventsAdapter.timeZone }
                    .format(DateTime.parse(it).toDate())
        }.orEmpty()
        // The listener is set on every bind, so a recycled row reports the event it now shows.
        holder.itemView.setOnClickListener { listener.onClick(event.id, event.title) }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.associated_event_title_tv)
        val time: TextView = view.findViewById(R.id.associated_event_time_tv)
    }
}
