/*
 * Loads season passes through the interactor and presents them on the view. getSeasonPasses shows
 * progress and the tooltip state, then hands the private listener to the interactor. On success
 * the listener starts one main-thread coroutine per pass to look up its visit count by barcode
 * data and save it, then hides progress. It then shows the list with the stored personal pass
 * moved to the front, or reports an empty state. On failure it hides progress and reports an empty
 * state.
 */
package biz.te2.seasonpasses.mvp.presenter.implementation

import biz.te2.seasonpasses.model.SeasonPass
import biz.te2.seasonpasses.mvp.interactors.SeasonPassesInteractor
import biz.te2.seasonpasses.mvp.listeners.GenericListener
import biz.te2.seasonpasses.mvp.presenter.SeasonPassesPresenter
import biz.te2.seasonpasses.mvp.views.SeasonPassesView
import biz.te2.seasonpasses.utils.SharedPrefsHelper
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.util.Collections
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class SeasonPassesPresenterImpl(
    private val view: SeasonPassesView,
    private val interactor: SeasonPassesInteractor
) : SeasonPassesPresenter {

    override fun getSeasonPasses() {
        view.showProgress()
        view.handleTooltipVisibility()
        interactor.getSeasonPasses(seasonPassesListener)
    }

    override fun setNotNewSeasonPasses() {
        interactor.setNotNewSeasonPasses()
    }

    private val seasonPassesListener: GenericListener<List<SeasonPass>> =
        object : GenericListener<List<SeasonPass>> {
            override fun success(results: List<SeasonPass>?) {
                view.showProgress()

                results?.forEach { seasonPass ->
                    GlobalScope.launch(Dispatchers.Main) {
                        try {
                            val data = if (seasonPass.barcode != null) seasonPass.barcode.data else ""
                            val visits = interactor.getSeasonPassWithCode(data)

                            // A lookup that returns null counts as zero visits.
                            seasonPass.visitCount = visits?.visitCount ?:0

                            seasonPass.update()
                        } catch (e: Exception) {
                            // Cancelled coroutines are not reported; any other failure is printed
                            // and recorded in Crashlytics.
                            if (e !is CancellationException) {
                                e.printStackTrace()
                                FirebaseCrashlytics.getInstance().recordException(e)
                            }
                        }
                    }
                }

                view.hideProgress()

                if (!results.isNullOrEmpty()) {
                    // If there is an existing pass for that person, put it on the top.
                    val personalPass = SharedPrefsHelper.getPersonalSeasonPassId()

                    // Stays 0 when no id matches, so the swap leaves the order unchanged; with
                    // several matches the last one wins. For ids [a, b, c] with personal id c, the
                    // position is 2 and the swap yields [c, b, a].
                    var seasonPassPosition = 0
                    for (index in results.indices) {
                        if (results[index].id == personalPass) {
                            seasonPassPosition = index
                        }
                    }
                    // A swap, not a move, so the former first pass takes the personal pass's old
                    // slot.
                    Collections.swap(results, 0, seasonPassPosition)

                    view.showPasses(results)
                } else {
                    view.onPassesEmpty()
                }
            }

            override fun fail(error: String) {
                view.hideProgress()
                view.onPassesEmpty()
            }
        }
}
