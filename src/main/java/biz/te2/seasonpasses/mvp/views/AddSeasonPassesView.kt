/*
 * Adds three outcome callbacks to BaseView's progress and error methods.
 */
package biz.te2.seasonpasses.mvp.views

/** The add-pass screen: the outcome of adding a pass by its code. */
interface AddSeasonPassesView : BaseView {
    fun onSeasonPassAdded()
    fun onSeasonPassFetchError()
    fun onDuplicateSeasonPass()
}
