/*
 * Replaces LinearSnapHelper's nearest-view snapping with its own week counter. Each fling moves
 * one week in its direction, clamped to the list. The snap view is the first day of that week,
 * aligned to the left padding, and onWeekSnapped receives that position.
 */
package com.renvodex.android.te2.infos.adapter

import android.view.View
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.max

/**
 * Snaps the day strip a whole week at a time and tells onWeekSnapped the first position of the
 * week it lands on.
 */
class WeekSnapHelper(private val onWeekSnapped: (Int) -> Unit) : LinearSnapHelper() {

    private var snappedPosition = 0

    fun changeSnappedPosition(position: Int) {
        // Rounds down to a week start, so 16 becomes 14.
        snappedPosition = position - position % DayAdapter.DAYS_IN_WEEK
    }

    override fun findTargetSnapPosition(layoutManager: RecyclerView.LayoutManager, velocityX: Int, velocityY: Int): Int {
        // With 28 items this is 21; fewer than 7 items give 0.
        val lastWeek = max(0, layoutManager.itemCount - DayAdapter.DAYS_IN_WEEK)
        // The fling's direction decides, not its speed. Any rightward velocity moves one week on,
        // for example 7 to 14, and the result is clamped to 0..lastWeek.
        snappedPosition = when {
            velocityX > 0 -> snappedPosition + DayAdapter.DAYS_IN_WEEK
            velocityX < 0 -> snappedPosition - DayAdapter.DAYS_IN_WEEK
            else -> snappedPosition
        }.coerceIn(0, lastWeek)
        onWeekSnapped(snappedPosition)
        return snappedPosition
    }

    override fun findSnapView(layoutManager: RecyclerView.LayoutManager): View? =
            layoutManager.findViewByPosition(snappedPosition)

    /**
     * The distance is the left edge minus the padding, so the week's first day lands at the
     * padding edge with no vertical move.
     */
    override fun calculateDistanceToFinalSnap(layoutManager: RecyclerView.LayoutManager, targetView: View): IntArray =
            intArrayOf(layoutManager.getDecoratedLeft(targetView) - layoutManager.paddingLeft, 0)
}
