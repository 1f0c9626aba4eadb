/*
 * Flattens the categories into one row per link and remembers each row's category index. That
 * index is the sticky header id, so consecutive links of one category share a header whose text is
 * the category name. Clicks pass the adapter position to the listener, and getLinkItem maps that
 * position back to its link.
 */
package com.renvodex.android.te2.infos.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderAdapter
import com.renvodex.android.te2.infos.R
import com.renvodex.te2.core.model.InfoCategory
import com.renvodex.te2.core.model.InfoLinkData

/**
 * The info links of every category in one list, each category's name as the sticky header above
 * its links.
 */
class InfoListAdapter(
        categories: List<InfoCategory>,
        private val listener: InfoListListener
) : RecyclerView.Adapter<InfoListAdapter.ViewHolder>(), StickyHeaderAdapter<InfoListAdapter.ViewHolder> {

    interface InfoListListener {
        fun onItemClick(view: View, position: Int)
    }

    /** Each link with the index of its category, the header id. */
    private val rows: List<Pair<Int, InfoLinkData>> =
            categories.flatMapIndexed { index, category -> category.infoLinkData.map { index to it } }
    /**
     * This is indexed like the categories, so a row's first value picks its header text. A
     * category with no links adds no rows, so its header never shows, and a null name shows an
     * empty header.
     */
    private val headers: List<String?> = categories.map { it.name }

    /**
     * Returns null for a position outside the rows, such as NO_POSITION (-1) from a click on a row
     * that is being removed.
     */
    fun getLinkItem(position: Int): InfoLinkData? = rows.getOrNull(position)?.second

    override fun getItemCount() = rows.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.brand_info_list_view_item, parent, false),
            R.id.info_list_item_text)

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.text.text = rows[position].second.label
        // adapterPosition is read at click time rather than bind time, so it stays right after
        // rows move.
        holder.itemView.setOnClickListener { listener.onItemClick(it, holder.adapterPosition) }
    }

    /**
     * Categories A with 2 links and B with 1 give rows (0,a1), (0,a2), (1,b1) and header ids 0, 0,
     * 1.
     */
    override fun getHeaderId(position: Int): Long = rows[position].first.toLong()

    override fun onCreateHeaderViewHolder(parent: ViewGroup) = ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.brand_info_list_view_header, parent, false),
            R.id.info_list_view_header_text_view)

    override fun onBindHeaderViewHolder(viewHolder: ViewHolder, position: Int) {
        viewHolder.text.text = headers[rows[position].first]
    }

    /**
     * One holder type serves both rows and headers; only the text view id differs by layout.
     */
    class ViewHolder(view: View, textId: Int) : RecyclerView.ViewHolder(view) {
        val text: TextView = view.findViewById(textId)
    }
}
