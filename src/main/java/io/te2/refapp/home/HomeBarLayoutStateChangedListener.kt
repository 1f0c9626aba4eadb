/*
 * Reduces app bar offsets to three states and reports only the changes to subclasses.
 */
package io.te2.refapp.home

import com.google.android.material.appbar.AppBarLayout
import kotlin.math.abs

enum class AppBarLayoutState { EXPANDED, COLLAPSED, IDLE }

/**
 * Turns the app bar's offsets into its state: expanded at offset 0, collapsed once the whole scroll
 * range is used, idle in between. onStateChanged is called only when the state changes.
 */
abstract class HomeBarLayoutStateChangedListener : AppBarLayout.OnOffsetChangedListener {

    /**
     * Starts at IDLE, so the first callback reports only when the bar is fully expanded or fully
     * collapsed.
     */
    private var currentState = AppBarLayoutState.IDLE

    override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
        val state = when {
            // Checked first, so a bar with no scroll range reads as expanded at offset 0, not
            // collapsed.
            verticalOffset == 0 -> AppBarLayoutState.EXPANDED
            // Offsets are zero or negative; with a range of 300, an offset of -300 is collapsed
            // and -150 is idle.
            abs(verticalOffset) >= appBarLayout.totalScrollRange -> AppBarLayoutState.COLLAPSED
            else -> AppBarLayoutState.IDLE
        }
        if (state != currentState) {
            currentState = state
            onStateChanged(appBarLayout, state)
        }
    }

    abstract fun onStateChanged(appBarLayout: AppBarLayout, appBarLayoutState: AppBarLayoutState)
}
