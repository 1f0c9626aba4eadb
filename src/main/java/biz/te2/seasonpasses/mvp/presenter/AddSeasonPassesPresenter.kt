/*
 * The shown implementation trims the code, and its cancel detaches the view so later results show
 * nothing.
 */
package biz.te2.seasonpasses.mvp.presenter

import android.content.Context

interface AddSeasonPassesPresenter {
    /** Fetches the pass with this quick code from the server and stores it. */
    suspend fun addSeasonPass(context: Context, code: String)
    fun cancel()
}
