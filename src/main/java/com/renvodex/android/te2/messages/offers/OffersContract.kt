/*
 * Presenter and view meet only through these two interfaces, so either side can be swapped;
 * showFooter takes a layout resource id.
 */
package com.renvodex.android.te2.messages.offers

import androidx.annotation.LayoutRes

/**
 * The offers list screen: the presenter the list reports taps to, and the view it drives.
 */
interface OffersContract {

    interface Presenter {
        fun onOfferSelected(offer: BaseOfferViewModel<*>)
    }

    interface View {
        fun removeOffers()
        fun setLoading(isLoading: Boolean)
        fun showErrorMessage(show: Boolean)
        fun showOffers(offers: List<BaseOfferViewModel<*>>)
        fun showFooter(@LayoutRes footerLayout: Int)
    }
}
