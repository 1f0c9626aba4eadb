/*
 * AddSeasonPassesPresenterImpl calls showProgress before saving and hideProgress after, on every
 * outcome.
 */
package biz.te2.seasonpasses.mvp.views;

/** What every season pass screen shows while its presenter works. */
public interface BaseView {
    void showProgress();

    void hideProgress();

    void showError(String error);
}
