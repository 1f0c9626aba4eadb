/*
 * Shows logged events as plain TextViews built in code. Each row has the date-time and type on one
 * line and the data below. setLoggerEventsList replaces the whole list, and clicks report the
 * holder's current position.
 */
package com.renvodex.android.te2.infos.adapter

import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.renvodex.te2.core.entity.LoggerEventsEntity
import java.text.DateFormat

/**
 * The debug log rows: time and type of each logged event, then its data.
 */
class LoggerListAdapter(
        private val listener: LoggerListListener,
        private val displayMetrics: DisplayMetrics
) : RecyclerView.Adapter<LoggerListAdapter.LogViewHolder>() {

    interface LoggerListListener {
        fun onItemClick(view: View, position: Int)
    }

    private var events: List<LoggerEventsEntity> = emptyList()

    fun setLoggerEventsList(events: List<LoggerEventsEntity>) {
        this.events = events
        // The whole list reference is swapped, so every row is refreshed.
        notifyDataSetChanged()
    }

    override fun getItemCount() = events.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LogViewHolder {
        // Converts 8 dp to pixels with the screen density, for example 16 px at density 2.
        val padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f, displayMetrics).toInt()
        return LogViewHolder(TextView(parent.context).apply { setPadding(padding, padding, padding, padding) })
    }

    override fun onBindViewHolder(holder: LogViewHolder, position: Int) {
        val event = events[position]
        // A missing timestamp, type or data prints as empty text, so a row may begin with a space.
        val time = event.dateOfLog?.let { DateFormat.getDateTimeInstance().format(it) }.orEmpty()
        holder.text.text = "$time ${event.type.orEmpty()}\n${event.data.orEmpty()}"
        // The position is read at click time, so it matches the current list after changes.
        holder.itemView.setOnClickListener { listener.onItemClick(it, holder.adapterPosition) }
    }

    class LogViewHolder(val text: TextView) : RecyclerView.ViewHolder(text)
}
