/*
 * Shows tickets in a RecyclerView, one TicketViewHolder per ticket, styled by TicketDisplayUtil.
 * Assigning tickets replaces the list and redraws every row. On attach, the adapter takes the
 * RecyclerView's context and, if that context is a FragmentActivity, the activity-scoped
 * TicketsViewModel. A tap on a row reports the ticket and its position to that view model.
 */
package io.te2.tickets

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView

import com.renvodex.te2.core.tickets.entity.Te2Ticket

import io.te2.tickets.util.TicketDisplayUtil

class TicketRecyclerViewAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Set in onAttachedToRecyclerView, which RecyclerView calls before any row is bound, so
     * binding can read it.
     */
    lateinit var context: Context

    /**
     * Stays null when the context is not a FragmentActivity, and the safe calls in the click
     * handler then make taps do nothing.
     */
    var ticketsViewModel: TicketsViewModel? = null
    var tickets: List<Te2Ticket> = emptyList()
        set(value) {
            field = value
            // Full refresh: every row is rebound, with no per-item diffing.
            notifyDataSetChanged()
        }

    companion object {
        const val TYPE_SPACER = 1
        const val TYPE_Ticket = 2
    }

    class TicketViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {
        val imageView: ImageView = rootView.findViewById(R.id.imageViewTicketIcon)
        val textViewShortTitle: TextView = rootView.findViewById(R.id.textViewShortTitle)
    }

    class SpacerViewHolder(private val rootView: View) : RecyclerView.ViewHolder(rootView) {
        init {
            // Converts 8 dp to pixels; for example, density 2.75 gives 22 px after toInt
            // truncates.
            rootView.minimumWidth = (rootView.context.resources.displayMetrics.density * 8).toInt()
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        recyclerView.context.apply {
            context = this
            if (this is FragmentActivity) {
                // Scoped to the activity, so this is the same TicketsViewModel instance that other
                // components of that activity receive.
                ticketsViewModel = ViewModelProviders.of(this).get(TicketsViewModel::class.java)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.list_item_ticket, parent, false)
        // The view type is not checked, so every row gets the ticket layout.
        return TicketViewHolder(view)
    }

    override fun getItemCount(): Int {
        return tickets.count()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is TicketViewHolder) {
            val ticket = tickets[position]
            TicketDisplayUtil.setTicketStyle(context, ticket, holder.rootView, holder.imageView, false, holder.textViewShortTitle)

            // The captured position stays valid because any change to tickets rebinds all rows.
            holder.rootView.setOnClickListener {
                ticketsViewModel?.setTicketListItemSelected(ticket)
                ticketsViewModel?.setSelectedTicketIndex(position)
            }
        }
    }

    override fun getItemViewType(position: Int): Int {

        return super.getItemViewType(position)
    }
}
