/*
 * Drives the pass details screen. It fills the screen's fields and draws the barcode at a given
 * size. It picks the benefits text and title by season type, deletes the pass, and switches
 * between details and info.
 */
package biz.te2.seasonpasses.mvp.presenter

import biz.te2.seasonpasses.model.SeasonPass
import biz.te2.seasonpasses.model.enums.SeasonType

interface SeasonPassDetailsPresenter {
    fun setupSeasonPassDetails(seasonPass: SeasonPass?)
    fun setupSeasonPassBarcode(barcode: String?, barcodeSize: Int)
    fun getPassBenefits(seasonType: SeasonType?)
    fun getPassBenefitsTitle(seasonType: SeasonType?): String
    fun deletePass(seasonPass: SeasonPass?)
    fun cancel()
    fun showPassDetails()
    fun showPassInfo()
    fun reset()
}
