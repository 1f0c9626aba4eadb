/*
 * getSeasonPasses reports the stored passes through a listener. getSeasonPassWithCode suspends and
 * returns the server's pass directly, or null.
 */
package biz.te2.seasonpasses.mvp.interactors

import biz.te2.seasonpasses.model.SeasonPass
import biz.te2.seasonpasses.mvp.listeners.GenericListener

/** The stored passes, and a pass as the server has it now. */
interface SeasonPassesInteractor {
    fun getSeasonPasses(listener: GenericListener<List<SeasonPass>>)
    fun setNotNewSeasonPasses()
    suspend fun getSeasonPassWithCode(code: String?): SeasonPass?
}
