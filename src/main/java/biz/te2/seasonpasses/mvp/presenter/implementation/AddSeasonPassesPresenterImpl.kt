/*
 * Runs the add flow inside the caller's coroutine. It shows progress, saves through the module,
 * and reports either success or the kind of failure. Progress is hidden on every outcome, and a
 * cancellation is rethrown rather than reported.
 */
package biz.te2.seasonpasses.mvp.presenter.implementation

import android.content.Context
import biz.te2.seasonpasses.SeasonPassModule
import biz.te2.seasonpasses.model.SeasonPass
import biz.te2.seasonpasses.mvp.presenter.AddSeasonPassesPresenter
import biz.te2.seasonpasses.mvp.views.AddSeasonPassesView
import com.raizlabs.android.dbflow.sql.language.SQLite
import com.renvodex.te2.core.exceptions.AlreadyInDatabaseException
import kotlinx.coroutines.CancellationException

/**
 * Adds a pass by its quick code through SeasonPassModule (server, then database). After cancel the
 * view is dropped, so a late result changes nothing.
 */
class AddSeasonPassesPresenterImpl(private var view: AddSeasonPassesView?) : AddSeasonPassesPresenter {

    override suspend fun addSeasonPass(context: Context, code: String) {
        val quickCode = code.trim()
        // A blank code such as "  " stops here, before any progress is shown.
        if (quickCode.isEmpty()) return
        view?.showProgress()
        try {
            val saved = SeasonPassModule.getInstance().saveSeasonPassByQuickCode(quickCode)
            view?.onSeasonPassAdded()
            // Finds the stored row with the saved id for analytics; the result is null when no
            // stored pass has that id.
            val seasonPass = SQLite.select().from(SeasonPass::class.java).queryList().firstOrNull { it.id == saved.id }
            SeasonPassModule.getInstance().analyticsListener.seasonPassAddPassesSuccessfully(seasonPass)
        } catch (e: CancellationException) {
            // Placed before the general catch, so a cancelled call ends instead of showing a fetch
            // error.
            throw e
        } catch (e: AlreadyInDatabaseException) {
            view?.onDuplicateSeasonPass()
        } catch (e: Exception) {
            view?.onSeasonPassFetchError()
        } finally {
            view?.hideProgress()
        }
    }

    override fun cancel() {
        view = null
    }
}
