/*
 * Builds a fixed list of 7 × WEEKS = 28 consecutive days starting today. Each cell is one seventh
 * of the strip's width, so exactly one week fills the strip. The adapter tracks one selected
 * position: taps and changeSelectedDate move it and rebind only the old and new cells. Callers
 * page the strip with the returned week start and the first-week and last-week checks, alongside
 * WeekSnapHelper.
 */
package com.renvodex.android.te2.infos.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.renvodex.android.te2.infos.R
import org.joda.time.LocalDate

/**
 * The day strip of the park hours screen: WEEKS weeks from today, seven days to the strip's width.
 * A tap selects the day and hands it to onDaySelected.
 */
class DayAdapter(
        private val context: Context,
        private val stripWidth: Int,
        private val onDaySelected: (LocalDate) -> Unit
) : RecyclerView.Adapter<DayAdapter.DayViewHolder>() {

    /**
     * The list holds today plus 0..27 days. indexOf in changeSelectedDate matches against these
     * values by LocalDate equality.
     */
    private val days: List<LocalDate> = LocalDate.now().let { today -> List(DAYS_IN_WEEK * WEEKS) { today.plusDays(it) } }
    private var selectedPosition = 0

    /** Whether the week starting at moved is the first one. */
    fun changeSelected(moved: Int): Boolean = moved <= 0

    /** Whether the week starting at moved is the last one. */
    fun isLastWeek(moved: Int): Boolean = moved >= days.size - DAYS_IN_WEEK

    /**
     * Selects date and returns the first position of its week (0 when the date is not shown).
     */
    fun changeSelectedDate(date: LocalDate?): Int {
        val position = days.indexOf(date)
        // A date outside the 28 days leaves the selection unchanged and reports week 0.
        if (position < 0) return 0
        val previous = selectedPosition
        selectedPosition = position
        // Both the old and new cells are rebound so the highlight moves. When they are the same
        // position, that cell is rebound twice.
        notifyItemChanged(previous)
        notifyItemChanged(position)
        // Rounds down to the week start, so position 10 gives 10 - 3 = 7.
        return position - position % DAYS_IN_WEEK
    }

    override fun getItemCount() = days.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DayViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.park_hours_day_item, parent, false)
        // This is integer division: a 1000 px strip gives 142 px cells, and 6 px go unused.
        view.layoutParams.width = stripWidth / DAYS_IN_WEEK
        return DayViewHolder(view)
    }

    override fun onBindViewHolder(holder: DayViewHolder, position: Int) {
        val day = days[position]
        holder.weekDay.text = day.dayOfWeek().getAsShortText(java.util.Locale.getDefault())
        holder.dayOfMonth.text = day.dayOfMonth.toString()
        holder.itemView.isSelected = position == selectedPosition
        holder.itemView.setOnClickListener {
            // The selection changes before the callback, so the strip already shows the new day
            // when onDaySelected runs.
            changeSelectedDate(day)
            onDaySelected(day)
        }
    }

    class DayViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val weekDay: TextView = view.findViewById(R.id.park_hours_week_day)
        val dayOfMonth: TextView = view.findViewById(R.id.park_hours_day_of_month)
    }

    companion object {
        const val DAYS_IN_WEEK = 7
        /**
         * Sets how many days the strip offers: 4 weeks give 28 cells.
         */
        private const val WEEKS = 4
    }
}
