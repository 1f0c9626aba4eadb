/*
 * Callbacks the car finder screens make on their host: showing or hiding the bottom navigation,
 * and the user's location actions.
 */
package com.renvodex.te2.core.carfinder

/**
 * Implemented by the host activity of the car finder screens.
 */
interface CarFinderListener {
    fun showBottomNavigation(show: Boolean)

    fun onSaveLocationClicked()

    fun onChangeLocationClicked()

    fun onLocationViewed()

    fun onDirectionsClicked()
}
