/*
 * Declares the calls the venue shell answers; the plugin listeners reach it through a safe cast of
 * the application's navigation listener.
 */
package io.te2.refapp

/**
 * What RefApplication asks of the venue shell it has as its navigation listener: the Me-tab
 * plugins and the virtual-queue messages that arrive by push.
 */
interface NavigationListener {

    fun showSeasonPass()

    fun showFunPix()

    fun showRideReadyNotification(reservationId: String?, venueId: String?, poiId: String?, message: String?)

    fun updateVQEventsInfo(reservationId: String?, venueId: String?, poiId: String?)

    /**
     * Unlike the two calls above, this one takes only non-null ids and a non-null message.
     */
    fun showExpirationInAppMessage(venueId: String, reservationId: String, poiId: String, message: String)
}
