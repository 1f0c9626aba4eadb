/*
 * Shows the stored pass list or an empty state, and sets whether the tooltip is visible.
 */
package biz.te2.seasonpasses.mvp.views

import biz.te2.seasonpasses.model.SeasonPass

/** The list of stored passes. */
interface SeasonPassesView : BaseView {
    fun showPasses(seasonPasses: List<SeasonPass>)
    fun onPassesEmpty()
    fun handleTooltipVisibility()
}
