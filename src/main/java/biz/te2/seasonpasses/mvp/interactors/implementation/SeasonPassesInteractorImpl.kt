/*
 * Passes the stored-pass calls to SeasonPassDAO: the list goes to the listener, and marking clears
 * the new flag. The server call goes to the module's apiService.
 */
package biz.te2.seasonpasses.mvp.interactors.implementation

import biz.te2.seasonpasses.SeasonPassModule
import biz.te2.seasonpasses.database.dao.SeasonPassDAO
import biz.te2.seasonpasses.model.SeasonPass
import biz.te2.seasonpasses.mvp.interactors.SeasonPassesInteractor
import biz.te2.seasonpasses.mvp.listeners.GenericListener

/** Stored passes from the database; a pass's current state (its visits) from the server. */
class SeasonPassesInteractorImpl : SeasonPassesInteractor {

    override fun getSeasonPasses(listener: GenericListener<List<SeasonPass>>) {
        SeasonPassDAO.getAll(listener)
    }

    override fun setNotNewSeasonPasses() {
        SeasonPassDAO.markAsNotNew()
    }

    /**
     * Suspends until the server answers; a null code is passed on unchanged.
     */
    override suspend fun getSeasonPassWithCode(code: String?): SeasonPass? =
        SeasonPassModule.getInstance().apiService.getSeasonPassDetails(code)
}
