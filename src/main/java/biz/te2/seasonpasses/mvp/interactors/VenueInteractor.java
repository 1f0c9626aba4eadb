/*
 * Starts the venue load; the call itself returns nothing to the caller.
 */
package biz.te2.seasonpasses.mvp.interactors;

/** Loads the venue's season pass strings and details. */
public interface VenueInteractor {
    void getVenueInfo();
}
