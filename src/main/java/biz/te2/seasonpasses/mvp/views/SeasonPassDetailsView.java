/*
 * Receives the pass screen's content piece by piece. That content is the background image URLs
 * with placeholder resources, the text fields as strings, the barcode bitmap and the benefits
 * text. It also hears about the pass's deletion and the switch between details and info.
 */
package biz.te2.seasonpasses.mvp.views;

import android.graphics.Bitmap;

/** The details screen of one stored pass. */
public interface SeasonPassDetailsView extends BaseView {
    void setupPassBackgrounds(String topImageUrl, int topImagePlaceholder, String bottomImageUrl, int bottomImagePlaceholder);

    void showDetails(String passType, String customerName, String yearVisit, String visitsNumber, String diningPlan);

    void onBarcodeImageReceived(Bitmap bitmap);

    void onSeasonPassBenefitsReceived(String benefits);

    void onSeasonPassDeleted();

    void showPassDetails();

    void showPassInfo();
}
