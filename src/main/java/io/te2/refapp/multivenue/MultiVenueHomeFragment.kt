/*
 * Shows the brand's cards in a vertical list fed by the activity's view model. onViewCreated
 * subscribes to the card list and asks for it to load, each new list replaces the adapter, and a
 * tap hands the card back to the view model.
 */
package io.te2.refapp.multivenue

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.te2.defaults.multivenue.MultiVenueHomeFragmentViewModel
import io.te2.defaults.multivenue.model.CardInfo
import io.te2.refapp.R

/**
 * The start of the multi-venue graph: the brand's cards (venues, websites, info). The view model is
 * the activity's, which acts on the card a tap selects.
 */
class MultiVenueHomeFragment : Fragment() {

    /**
     * Shared with the host activity and its other fragments, so the activity sees the card
     * selected here.
     */
    private val viewModel: MultiVenueHomeFragmentViewModel by activityViewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_multi_venue_home, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val list = view.findViewById<RecyclerView>(R.id.multi_venue_card_list)
        list.layoutManager = LinearLayoutManager(view.context)
        // Tied to the view's lifecycle, so updates stop once the view is destroyed; a null list
        // shows as empty, and each emission builds a new adapter.
        viewModel.cardInfoListLiveData.observe(viewLifecycleOwner) { cards ->
            list.adapter = CardAdapter(cards.orEmpty()) { viewModel.setCardInfoSelected(it) }
        }
        // Starts loading the cards; the result reaches the observer above.
        viewModel.getCardViewLiveData()
    }

    override fun onResume() {
        super.onResume()
        // Sent on every resume, including a return from another screen, not only on first display.
        viewModel.setMultiVenueScreenDisplayed()
    }

    private class CardAdapter(private val cards: List<CardInfo>, private val onSelected: (CardInfo) -> Unit) :
        RecyclerView.Adapter<CardAdapter.ViewHolder>() {

        class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val title: TextView = itemView.findViewById(R.id.multi_venue_card_title)
            val action: TextView = itemView.findViewById(R.id.multi_venue_card_action)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.multi_venue_card_item, parent, false)
        )

        /**
         * Each bind resets the click listener, so a recycled row reports the card it now shows.
         */
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val card = cards[position]
            holder.title.text = card.venueName
            holder.action.text = card.actionText
            holder.itemView.setOnClickListener { onSelected(card) }
        }

        override fun getItemCount() = cards.size
    }
}
