/*
 * Presenter for the season-pass details screen. It maps a pass's SeasonType to background image
 * URLs, drawable resources, a display label, a benefits text and a benefits title, all looked up
 * through AppResources, and pushes the results to the view. Barcode rendering is handed to
 * BarcodeInteractor, which reports back through the private barcodeListener; that listener
 * forwards the bitmap to the view or logs the error. The view is nullable, so every view call is a
 * safe call and is skipped when no view was injected. Deletion goes to SeasonPassDAO and then
 * reports to the module's analytics listener.
 */
package biz.te2.seasonpasses.mvp.presenter.implementation

import android.graphics.Bitmap
import android.util.Log

import biz.te2.seasonpasses.R
import biz.te2.seasonpasses.SeasonPassModule
import biz.te2.seasonpasses.database.dao.SeasonPassDAO
import biz.te2.seasonpasses.model.Detail
import biz.te2.seasonpasses.model.SeasonPass
import biz.te2.seasonpasses.model.VenueMessage
import biz.te2.seasonpasses.model.enums.SeasonType
import biz.te2.seasonpasses.mvp.interactors.BarcodeInteractor
import biz.te2.seasonpasses.mvp.listeners.BarcodeListener
import biz.te2.seasonpasses.mvp.presenter.SeasonPassDetailsPresenter
import biz.te2.seasonpasses.mvp.views.SeasonPassDetailsView
import biz.te2.seasonpasses.network.AppResources

import com.google.zxing.BarcodeFormat

import javax.inject.Inject

import org.joda.time.DateTime

/**
 * Both collaborators come in through constructor injection. The view may be null, which turns each
 * view update here into a no-op, while barcodeInteractor is required.
 */
class SeasonPassDetailsPresenterImpl @Inject constructor(
        private val view: SeasonPassDetailsView?,
        private val barcodeInteractor: BarcodeInteractor
): SeasonPassDetailsPresenter {

    companion object {
        /**
         * Used only as the log tag when barcode creation fails.
         */
        const val TAG = "SeasonPassDetailPresIm"
        /**
         * Joda-Time pattern that makes DateTime.toString produce a four-digit year string for the
         * details header.
         */
        const val YEAR_FORMAT = "yyyy"
    }

    /**
     * Fills the whole details area in two view calls: first the backgrounds, then the text fields.
     * A null seasonPass, or one with a null seasonType, goes to the else branch and gets the
     * generic images, regular drawables and generic label. The customer fields then fall back to
     * null values.
     */
    override fun setupSeasonPassDetails(seasonPass: SeasonPass?) {
        // These five vals are declared without values, so Kotlin's definite-assignment check
        // forces every when branch to set all of them. A new branch that forgets one will not
        // compile.
        val backgroundTopImageUrl: String
        val backgroundBottomImageUrl: String
        val passTopBackgroundResource: Int
        val passBottomBackgroundResource: Int
        val passDisplayType: String
        // Matches on a nullable value. Null, and any SeasonType not listed here, falls through to
        // else.
        when (seasonPass?.seasonType) {
            SeasonType.REGULAR -> {
                backgroundTopImageUrl = AppResources.getDetailImageUrl(
                    Detail.Id.REGULAR_PASS_TOP_IMAGE_URL_STRING
                )
                backgroundBottomImageUrl = AppResources.getDetailImageUrl(
                    Detail.Id.PASS_BOTTOM_IMAGE_URL_STRING_REGULAR
                )
                // Each drawable is passed to setupPassBackgrounds next to the matching URL.
                // REGULAR and all numbered passes share the regular drawables.
                passTopBackgroundResource = R.drawable.regular_pass_top_bg
                passBottomBackgroundResource = R.drawable.regular_pass_bottom_bg
                passDisplayType = AppResources.getDetailLabel(
                    Detail.Id.PASS_TYPE_DISPLAY_NAME_REGULAR
                )
            }
            // PASS1 through PASS10 follow the same pattern: each has its own top and bottom URL
            // ids and label id, but reuses the regular drawables.
            SeasonType.PASS1 -> {
                backgroundTopImageUrl = AppResources.getDetailImageUrl(
                    Detail.Id.PASS_TOP_IMAGE_URL_STRING_PASS1
                )
                backgroundBottomImageUrl = AppResources.getDetailImageUrl(
                    Detail.Id.PASS_BOTTOM_IMAGE_URL_STRING_PASS1
                )
                passTopBackgroundResource = R.drawable.regular_pass_top_bg
                passBottomBackgroundResource = R.drawable.regular_pass_bottom_bg
                passDisplayType = AppResources.getDetailLabel(
                    Detail.Id.PASS_TYPE_DISPLAY_NAME_PASS1
                )
            }
            SeasonType.PASS2 -> {
                backgroundTopImageUrl = AppResources.getDetailImageUrl(
                    Detail.Id.PASS_TOP_IMAGE_URL_STRING_PASS2
                )
                backgroundBottomImageUrl = AppResources.getDetailImageUrl(
                    Detail.Id.PASS_BOTTOM_IMAGE_URL_STRING_PASS2
                )
                passTopBackgroundResource = R.drawable.regular_pass_top_bg
                passBottomBackgroundResource = R.drawable.regular_pass_bottom_bg
                passDisplayType = AppResources.getDetailLabel(
                    Detail.Id.PASS_TYPE_DISPLAY_NAME_PASS2
                )
            }
            SeasonType.PASS3 -> {
                backgroundTopImageUrl = AppResources.getDetailImageUrl(
                    Detail.Id.PASS_TOP_IMAGE_URL_STRING_PASS3
                )
                backgroundBottomImageUrl = AppResources.getDetailImageUrl(
                    Detail.Id.PASS_BOTTOM_IMAGE_URL_STRING_PASS3
                )
                passTopBackgroundResource = R.drawable.regular_pass_top_bg
                passBottomBackgroundResource = R.drawable.regular_pass_bottom_bg
                passDisplayType = AppResources.getDetailLabel(
                    Detail.Id.PASS_TYPE_DISPLAY_NAME_PASS3
                )
            }
            SeasonType.PASS4 -> {
                backgroundTopImageUrl = AppResources.getDetailImageUrl(
                    Detail.Id.PASS_TOP_IMAGE_URL_STRING_PASS4
                )
                backgroundBottomImageUrl = AppResources.getDetailImageUrl(
                    Detail.Id.PASS_BOTTOM_IMAGE_URL_STRING_PASS4
                )
                passTopBackgroundResource = R.drawable.regular_pass_top_bg
                passBottomBackgroundResource = R.drawable.regular_pass_bottom_bg
                passDisplayType = AppResources.getDetailLabel(
                    Detail.Id.PASS_TYPE_DISPLAY_NAME_PASS4
                )
            }
            SeasonType.PASS5 -> {
                backgroundTopImageUrl = AppResources.getDetailImageUrl(
                    Detail.Id.PASS_TOP_IMAGE_URL_STRING_PASS5
                )
                backgroundBottomImageUrl = AppResources.getDetailImageUrl(
                    Detail.Id.PASS_BOTTOM_IMAGE_URL_STRING_PASS5
                )
                passTopBackgroundResource = R.drawable.regular_pass_top_bg
                passBottomBackgroundResource = R.drawable.regular_pass_bottom_bg
                passDisplayType = AppResources.getDetailLabel(
                    Detail.Id.PASS_TYPE_DISPLAY_NAME_PASS5
                )
            }
            SeasonType.PASS6 -> {
                backgroundTopImageUrl = AppResources.getDetailImageUrl(
                    Detail.Id.PASS_TOP_IMAGE_URL_STRING_PASS6
                )
                backgroundBottomImageUrl = AppResources.getDetailImageUrl(
                    Detail.Id.PASS_BOTTOM_IMAGE_URL_STRING_PASS6
                )
                passTopBackgroundResource = R.drawable.regular_pass_top_bg
                passBottomBackgroundResource = R.drawable.regular_pass_bottom_bg
                passDisplayType = AppResources.getDetailLabel(
                    Detail.Id.PASS_TYPE_DISPLAY_NAME_PASS6
                )
            }
            SeasonType.PASS7 -> {
                backgroundTopImageUrl = AppResources.getDetailImageUrl(
                    Detail.Id.PASS_TOP_IMAGE_URL_STRING_PASS7
                )
                backgroundBottomImageUrl = AppResources.getDetailImageUrl(
                    Detail.Id.PASS_BOTTOM_IMAGE_URL_STRING_PASS7
                )
                passTopBackgroundResource = R.drawable.regular_pass_top_bg
                passBottomBackgroundResource = R.drawable.regular_pass_bottom_bg
                passDisplayType = AppResources.getDetailLabel(
                    Detail.Id.PASS_TYPE_DISPLAY_NAME_PASS7
                )
            }
            SeasonType.PASS8 -> {
                backgroundTopImageUrl = AppResources.getDetailImageUrl(
                    Detail.Id.PASS_TOP_IMAGE_URL_STRING_PASS8
                )
                backgroundBottomImageUrl = AppResources.getDetailImageUrl(
                    Detail.Id.PASS_BOTTOM_IMAGE_URL_STRING_PASS8
                )
                passTopBackgroundResource = R.drawable.regular_pass_top_bg
                passBottomBackgroundResource = R.drawable.regular_pass_bottom_bg
                passDisplayType = AppResources.getDetailLabel(
                    Detail.Id.PASS_TYPE_DISPLAY_NAME_PASS8
                )
            }
            SeasonType.PASS9 -> {
                backgroundTopImageUrl = AppResources.getDetailImageUrl(
                    Detail.Id.PASS_TOP_IMAGE_URL_STRING_PASS9
                )
                backgroundBottomImageUrl = AppResources.getDetailImageUrl(
                    Detail.Id.PASS_BOTTOM_IMAGE_URL_STRING_PASS9
                )
                passTopBackgroundResource = R.drawable.regular_pass_top_bg
                passBottomBackgroundResource = R.drawable.regular_pass_bottom_bg
                passDisplayType = AppResources.getDetailLabel(
                    Detail.Id.PASS_TYPE_DISPLAY_NAME_PASS9
                )
            }
            SeasonType.PASS10 -> {
                backgroundTopImageUrl = AppResources.getDetailImageUrl(
                    Detail.Id.PASS_TOP_IMAGE_URL_STRING_PASS10
                )
                backgroundBottomImageUrl = AppResources.getDetailImageUrl(
                    Detail.Id.PASS_BOTTOM_IMAGE_URL_STRING_PASS10
                )
                passTopBackgroundResource = R.drawable.regular_pass_top_bg
                passBottomBackgroundResource = R.drawable.regular_pass_bottom_bg
                passDisplayType = AppResources.getDetailLabel(
                    Detail.Id.PASS_TYPE_DISPLAY_NAME_PASS10
                )
            }
            // PLATINUM and GOLD are the only listed types besides WATER_PARK with their own
            // drawables.
            SeasonType.PLATINUM -> {
                backgroundTopImageUrl = AppResources.getDetailImageUrl(
                    Detail.Id.PLATINUM_PASS_TOP_IMAGE_URL_STRING
                )
                backgroundBottomImageUrl = AppResources.getDetailImageUrl(
                    Detail.Id.PASS_BOTTOM_IMAGE_URL_STRING_PLATINUM
                )
                passTopBackgroundResource = R.drawable.platinum_pass_top_bg
                passBottomBackgroundResource = R.drawable.platinum_pass_bottom_bg
                passDisplayType = AppResources.getDetailLabel(
                    Detail.Id.PASS_TYPE_DISPLAY_NAME_PLATINUM
                )
            }
            SeasonType.GOLD -> {
                backgroundTopImageUrl = AppResources.getDetailImageUrl(
                    Detail.Id.PASS_TOP_IMAGE_URL_STRING_GOLD
                )
                backgroundBottomImageUrl = AppResources.getDetailImageUrl(
                    Detail.Id.PASS_BOTTOM_IMAGE_URL_STRING_GOLD
                )
                passTopBackgroundResource = R.drawable.gold_pass_top_bg
                passBottomBackgroundResource = R.drawable.gold_pass_bottom_bg
                passDisplayType = AppResources.getDetailLabel(
                    Detail.Id.PASS_TYPE_DISPLAY_NAME_GOLD
                )
            }
            // WATER_PARK uses the same generic URL ids as the else branch, but it has its own
            // waterpark drawables and its own display label.
            SeasonType.WATER_PARK -> {
                backgroundTopImageUrl = AppResources.getDetailImageUrl(
                    Detail.Id.GENERIC_PASS_TOP_IMAGE_URL_STRING
                )
                backgroundBottomImageUrl = AppResources.getDetailImageUrl(
                    Detail.Id.PASS_BOTTOM_IMAGE_URL_STRING_GENERIC
                )
                passTopBackgroundResource = R.drawable.waterpark_pass_top_bg
                passBottomBackgroundResource = R.drawable.waterpark_pass_bottom_bg
                passDisplayType = AppResources.getDetailLabel(
                    Detail.Id.PASS_TYPE_DISPLAY_NAME_WATERPARK
                )
            }
            else -> {
                // Fallback for null or unlisted types: generic URLs and label with the regular
                // drawables.
                backgroundTopImageUrl = AppResources.getDetailImageUrl(
                    Detail.Id.GENERIC_PASS_TOP_IMAGE_URL_STRING
                )
                backgroundBottomImageUrl = AppResources.getDetailImageUrl(
                    Detail.Id.PASS_BOTTOM_IMAGE_URL_STRING_GENERIC
                )
                passTopBackgroundResource = R.drawable.regular_pass_top_bg
                passBottomBackgroundResource = R.drawable.regular_pass_bottom_bg
                passDisplayType = AppResources.getDetailLabel(
                    Detail.Id.PASS_TYPE_DISPLAY_NAME_GENERIC
                )
            }
        }

        // Argument order is top URL, top drawable, bottom URL, bottom drawable. Swapping them
        // would pair a URL with the wrong drawable.
        view?.setupPassBackgrounds(
            backgroundTopImageUrl,
            passTopBackgroundResource,
            backgroundBottomImageUrl,
            passBottomBackgroundResource
        )

        // Null when the pass is null or has no customer. Each name below then becomes null as
        // well.
        val customer = seasonPass?.customer
        // The name is built with String.format("%s %s"), which writes a null argument as the text
        // "null". A pass without a customer therefore shows "null null". The year comes from the
        // device clock at call time, not from the pass. visitCount goes through Kotlin's nullable
        // toString, so a missing count also appears as "null".
        view?.showDetails(
            passDisplayType,
            String.format("%s %s", customer?.firstName, customer?.lastName),
            DateTime.now().toString(YEAR_FORMAT),
            seasonPass?.visitCount.toString(),
            seasonPass?.addOnType
        )
    }

    /**
     * Resets the interactor before each new request. Width and height are both barcodeSize, so the
     * QR code is square, for example 300 by 300 when barcodeSize is 300. Nothing is returned: the
     * image arrives through barcodeListener.
     */
    override fun setupSeasonPassBarcode(barcode: String?, barcodeSize: Int) {
        reset()
        barcodeInteractor.getBarcodeImage(barcodeListener, barcode, barcodeSize, barcodeSize, BarcodeFormat.QR_CODE)
    }
    /**
     * Looks up the benefits description for the type and hands it to the view callback instead of
     * returning it. Null or unlisted types use the generic benefits id. Unlike the details setup,
     * each numbered pass has its own benefits id.
     */
    override fun getPassBenefits(seasonType: SeasonType?) {
        val benefitsDetailId: Detail.Id
        when (seasonType) {
            SeasonType.REGULAR -> benefitsDetailId = Detail.Id.PASS_TYPE_BENEFITS_REGULAR
            SeasonType.PLATINUM -> benefitsDetailId = Detail.Id.PASS_TYPE_BENEFITS_PLATINUM
            SeasonType.WATER_PARK -> benefitsDetailId = Detail.Id.PASS_TYPE_BENEFITS_WATERPARK
            SeasonType.GOLD -> benefitsDetailId = Detail.Id.PASS_TYPE_BENEFITS_GOLD
            SeasonType.PASS1 -> benefitsDetailId = Detail.Id.PASS_TYPE_BENEFITS_PASS1
            SeasonType.PASS2 -> benefitsDetailId = Detail.Id.PASS_TYPE_BENEFITS_PASS2
            SeasonType.PASS3 -> benefitsDetailId = Detail.Id.PASS_TYPE_BENEFITS_PASS3
            SeasonType.PASS4 -> benefitsDetailId = Detail.Id.PASS_TYPE_BENEFITS_PASS4
            SeasonType.PASS5 -> benefitsDetailId = Detail.Id.PASS_TYPE_BENEFITS_PASS5
            SeasonType.PASS6 -> benefitsDetailId = Detail.Id.PASS_TYPE_BENEFITS_PASS6
            SeasonType.PASS7 -> benefitsDetailId = Detail.Id.PASS_TYPE_BENEFITS_PASS7
            SeasonType.PASS8 -> benefitsDetailId = Detail.Id.PASS_TYPE_BENEFITS_PASS8
            SeasonType.PASS9 -> benefitsDetailId = Detail.Id.PASS_TYPE_BENEFITS_PASS9
            SeasonType.PASS10 -> benefitsDetailId = Detail.Id.PASS_TYPE_BENEFITS_PASS10
            else -> benefitsDetailId = Detail.Id.PASS_TYPE_BENEFITS_GENERIC
        }

        // If the view is null, the lookup still runs but the result is dropped.
        val benefits = AppResources.getDetailDescription(benefitsDetailId)
        view?.onSeasonPassBenefitsReceived(benefits)
    }

    /**
     * Unlike getPassBenefits, this returns the title string directly. The title keys are coarser
     * than the benefits ids: PASS1 through PASS10 all reuse the REGULAR title key. WATER_PARK
     * shares the generic title key even though it has its own benefits entry.
     */
    override fun getPassBenefitsTitle(seasonType: SeasonType?): String {
        val benefitsTitleMessageKey: VenueMessage.Key
        when (seasonType) {
            SeasonType.REGULAR -> benefitsTitleMessageKey = VenueMessage.Key.TEXT_PASS_DETAILS_REGULAR_BENEFITS_TITLE
            SeasonType.PLATINUM -> benefitsTitleMessageKey = VenueMessage.Key.TEXT_PASS_DETAILS_PLATINUM_BENEFITS_TITLE
            SeasonType.WATER_PARK -> benefitsTitleMessageKey = VenueMessage.Key.TEXT_PASS_DETAILS_GENERIC_BENEFITS_TITLE
            SeasonType.PASS1 -> benefitsTitleMessageKey = VenueMessage.Key.TEXT_PASS_DETAILS_REGULAR_BENEFITS_TITLE
            SeasonType.PASS2 -> benefitsTitleMessageKey = VenueMessage.Key.TEXT_PASS_DETAILS_REGULAR_BENEFITS_TITLE
            SeasonType.PASS3 -> benefitsTitleMessageKey = VenueMessage.Key.TEXT_PASS_DETAILS_REGULAR_BENEFITS_TITLE
            SeasonType.PASS4 -> benefitsTitleMessageKey = VenueMessage.Key.TEXT_PASS_DETAILS_REGULAR_BENEFITS_TITLE
            SeasonType.PASS5 -> benefitsTitleMessageKey = VenueMessage.Key.TEXT_PASS_DETAILS_REGULAR_BENEFITS_TITLE
            SeasonType.PASS6 -> benefitsTitleMessageKey = VenueMessage.Key.TEXT_PASS_DETAILS_REGULAR_BENEFITS_TITLE
            SeasonType.PASS7 -> benefitsTitleMessageKey = VenueMessage.Key.TEXT_PASS_DETAILS_REGULAR_BENEFITS_TITLE
            SeasonType.PASS8 -> benefitsTitleMessageKey = VenueMessage.Key.TEXT_PASS_DETAILS_REGULAR_BENEFITS_TITLE
            SeasonType.PASS9 -> benefitsTitleMessageKey = VenueMessage.Key.TEXT_PASS_DETAILS_REGULAR_BENEFITS_TITLE
            SeasonType.PASS10 -> benefitsTitleMessageKey = VenueMessage.Key.TEXT_PASS_DETAILS_REGULAR_BENEFITS_TITLE
            SeasonType.GOLD -> benefitsTitleMessageKey = VenueMessage.Key.TEXT_PASS_DETAILS_GOLD_BENEFITS_TITLE
            else -> benefitsTitleMessageKey = VenueMessage.Key.TEXT_PASS_DETAILS_GENERIC_BENEFITS_TITLE
        }

        // Resolved through AppResources.getString by VenueMessage key, not through a Detail id
        // like the other lookups.
        return AppResources.getString(benefitsTitleMessageKey)
    }

    /**
     * Runs synchronously on the calling thread. The order is: show progress, delete, tell the
     * view, hide progress, then report to analytics. A null seasonPass fails at the !! before
     * anything is deleted.
     */
    override fun deletePass(seasonPass: SeasonPass?) {
        view?.showProgress()
        SeasonPassDAO.delete(seasonPass!!)
        view?.onSeasonPassDeleted()
        view?.hideProgress()
        // Precondition: the module singleton must already have an analyticsListener, or the !!
        // throws. By then the pass has been deleted and the view notified.
        SeasonPassModule.getInstance().analyticsListener!!
                .seasonPassDeletePass(seasonPass)
    }

    /**
     * Forwards to the interactor. Any barcode request still in progress is left to the interactor
     * to stop.
     */
    override fun cancel() {
        barcodeInteractor.cancel()
    }

    /**
     * Only switches the view to the details panel. No data is reloaded here.
     */
    override fun showPassDetails() {
        view?.showPassDetails()
    }

    /**
     * Counterpart of showPassDetails: switches the view to the info panel.
     */
    override fun showPassInfo() {
        view?.showPassInfo()
    }

    /**
     * Also called at the start of every setupSeasonPassBarcode, so the interactor is reset before
     * each barcode request.
     */
    override fun reset() {
        barcodeInteractor.reset()
    }

    /**
     * Property initializers run in declaration order during construction. This listener therefore
     * exists before any method can be called from outside, even though it is declared last. It
     * holds the same nullable view reference as the rest of the class.
     */
    private val barcodeListener: BarcodeListener = object : BarcodeListener {
        override fun onBarcodeCreated(barcode: Bitmap) {
            // Delivers the finished bitmap. With a null view, the image is dropped.
            view?.onBarcodeImageReceived(barcode)
        }

        override fun onError(error: String) {
            // Failures are only written to the debug log. The view is never told, so no barcode
            // image appears and no error is shown.
            Log.d(TAG, "Error creating barcode: $error")
        }
    }

}
