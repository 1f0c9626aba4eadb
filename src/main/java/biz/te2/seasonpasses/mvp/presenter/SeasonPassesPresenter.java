/*
 * Loads the stored passes for the list and clears their new flag.
 */
package biz.te2.seasonpasses.mvp.presenter;

public interface SeasonPassesPresenter {
    void getSeasonPasses();

    void setNotNewSeasonPasses();
}
