/*
 * Callbacks the host app implements for pass adds, views and deletions, views of the add screen,
 * error events and screen hits. The pass arguments may be null.
 */
package biz.te2.seasonpasses.custom

import biz.te2.seasonpasses.model.SeasonPass

/** The host app's receiver of the module's analytics events. */
interface SeasonPassAnalyticsListener {
    fun seasonPassAddPassesSuccessfully(seasonPass: SeasonPass?)
    fun seasonPassViewPassDetails(seasonPass: SeasonPass?)
    fun seasonPassDeletePass(seasonPass: SeasonPass?)
    fun seasonPassAddPassesViewed()
    fun seasonPassSendErrorEvent(s: String)
    fun seasonPassSendScreenHit(s: String)
}
