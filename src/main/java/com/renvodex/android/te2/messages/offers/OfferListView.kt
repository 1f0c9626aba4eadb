/*
 * The presenter drives this through OffersContract.View and gets row taps back through
 * onOfferSelected. A private adapter holds the offers and an optional footer layout id, and a
 * change to either refreshes the whole list. The empty text doubles as the error text; showOffers
 * decides it from the list's size.
 */
package com.renvodex.android.te2.messages.offers

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renvodex.android.te2.messages.R
import com.renvodex.te2.core.util.ImageUtils

/**
 * The offers list over fragment_offer_list: one row per offer (list_item_message), an optional
 * footer, and the empty or error text.
 */
class OfferListView(root: View, private val presenter: OffersContract.Presenter) : OffersContract.View {

    private val recyclerView: RecyclerView = root.findViewById(R.id.offer_list_recycler_view)
    private val emptyTextView: TextView = root.findViewById(R.id.offer_list_empty_text_view)
    private val adapter = Adapter()

    /**
     * Without a layout manager the RecyclerView lays out no rows.
     */
    init {
        recyclerView.layoutManager = LinearLayoutManager(root.context)
        recyclerView.adapter = adapter
    }

    /**
     * Clears the offer rows only; the footer, if set, stays, and the empty text is left as it is.
     */
    override fun removeOffers() {
        adapter.offers = emptyList()
    }

    /**
     * INVISIBLE keeps the list's space while loading. Ending loading does not bring the empty text
     * back; showOffers or showErrorMessage decide that.
     */
    override fun setLoading(isLoading: Boolean) {
        recyclerView.visibility = if (isLoading) View.INVISIBLE else View.VISIBLE
        if (isLoading) emptyTextView.visibility = View.GONE
    }

    /**
     * Same view as the empty state, so error and empty look alike; a later showOffers overrides
     * it.
     */
    override fun showErrorMessage(show: Boolean) {
        emptyTextView.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun showOffers(offers: List<BaseOfferViewModel<*>>) {
        adapter.offers = offers
        emptyTextView.visibility = if (offers.isEmpty()) View.VISIBLE else View.GONE
    }

    /**
     * 0 removes the footer; any other value must be a layout id.
     */
    override fun showFooter(footerLayout: Int) {
        adapter.footerLayout = footerLayout
    }

    private inner class Adapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /**
         * Each setter refreshes every row.
         */
        var offers: List<BaseOfferViewModel<*>> = emptyList()
            set(value) {
                field = value
                notifyDataSetChanged()
            }
        var footerLayout = 0
            set(value) {
                field = value
                notifyDataSetChanged()
            }

        /**
         * E.g. 3 offers with a footer: 4 rows, the footer at position 3; with footerLayout 0 there
         * are 3.
         */
        override fun getItemCount() = offers.size + if (footerLayout != 0) 1 else 0

        /**
         * Type 0 for offers, 1 for the footer row after them.
         */
        override fun getItemViewType(position: Int) = if (position < offers.size) 0 else 1

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // A footer row uses whatever footerLayout is when its holder is created.
            val layout = if (viewType == 0) R.layout.list_item_message else footerLayout
            // An anonymous holder; bind looks the views up each time.
            return object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(layout, parent, false)) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // The footer row has nothing to bind.
            if (position >= offers.size) return
            val offer = offers[position]
            with(holder.itemView) {
                findViewById<TextView>(R.id.message_item_title).text = offer.title
                findViewById<TextView>(R.id.message_item_description).text = offer.subtitle
                ImageUtils.loadImage(context, offer.imageUrl ?: "", findViewById<ImageView>(R.id.message_item_image), R.drawable.ic_featured_message)
                // Captures this bind's offer, so a recycled row reports what it shows now.
                setOnClickListener { presenter.onOfferSelected(offer) }
            }
        }
    }
}
