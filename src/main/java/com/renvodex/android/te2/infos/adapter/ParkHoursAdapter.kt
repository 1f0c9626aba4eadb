/*
 * Lists the opening periods of one day; setData replaces them all at once. Each row shows a label,
 * then either a start-to-end time range or a status text.
 */
package com.renvodex.android.te2.infos.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.renvodex.android.te2.infos.R
import com.renvodex.te2.core.model.openinghours.DayHours
import com.renvodex.te2.core.model.openinghours.OpeningHours

/**
 * One row per opening period of the picked day: its label, then its times when it is open and
 * shows a schedule, else its status.
 */
class ParkHoursAdapter(private val context: Context) : RecyclerView.Adapter<ParkHoursAdapter.HoursViewHolder>() {

    private var hours: List<OpeningHours> = emptyList()

    fun setData(dayHours: DayHours) {
        hours = dayHours.hours
        // This is a full refresh, so an empty hours list clears every row.
        notifyDataSetChanged()
    }

    override fun getItemCount() = hours.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            HoursViewHolder(LayoutInflater.from(context).inflate(R.layout.opening_hours_item, parent, false))

    override fun onBindViewHolder(holder: HoursViewHolder, position: Int) {
        val openingHours = hours[position]
        holder.label.text = openingHours.label
        // Both flags must be true to show times. A closed period, or one not displaying its
        // schedule, shows statusLabel instead.
        holder.hours.text = if (openingHours.displaySchedule && openingHours.isOpen) {
            "${openingHours.schedule.start.toString(TIME_PATTERN)} - ${openingHours.schedule.end.toString(TIME_PATTERN)}"
        } else {
            openingHours.statusLabel
        }
    }

    class HoursViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val label: TextView = view.findViewById(R.id.tvIsOpen)
        val hours: TextView = view.findViewById(R.id.tvOpenHours)
    }

    companion object {
        private const val TIME_PATTERN = "h:mm a"
    }
}
