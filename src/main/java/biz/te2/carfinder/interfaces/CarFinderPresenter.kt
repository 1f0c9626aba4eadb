/*
 * The car finder screen's user actions plus init and cancel, implemented by
 * CarFinderPresenterImpl.
 */
package biz.te2.carfinder.interfaces

/**
 * The car finder screen's actions.
 */
interface CarFinderPresenter {
    fun init()
    fun onSaveLocationClicked()
    fun onChangeLocationClicked()
    fun onDirectionsClicked()
    fun onLocationViewed()
    fun cancel()
}
