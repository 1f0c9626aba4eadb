/*
 * Shows ChooseLocationViewModel's POI-and-distance pairs as rows with a name and an optional
 * distance, and calls onPoiSelected with the tapped row's POI. setData swaps in the whole list and
 * redraws every row, and the adapter never edits that list.
 */
package com.renvodex.android.te2.events.events2.ui.chooselocation

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.renvodex.android.te2.events.R
import com.renvodex.te2.core.model.Poi
import kotlin.math.roundToInt

/**
 * The locations to choose from, each with its distance when known; a tap hands its POI on.
 */
class PoiChooserAdapter(context: Context, private val onPoiSelected: (Poi) -> Unit) :
        RecyclerView.Adapter<PoiChooserAdapter.ViewHolder>() {

    private val inflater = LayoutInflater.from(context)
    private var items: List<ChooseLocationViewModel.PoiWithDistance> = emptyList()

    fun setData(data: List<ChooseLocationViewModel.PoiWithDistance>) {
        items = data
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            ViewHolder(inflater.inflate(R.layout.poi_chooser_item, parent, false))

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.name.text = item.poi.name
        // A negative distance is unknown and not shown.
        if (item.distanceInMeters >= 0) {
            // The distance is rounded to whole meters before it is put into the string resource;
            // for example, 12.5 gives 13 and 12.4 gives 12.
            holder.distance.text = holder.itemView.context.getString(R.string.choose_location_distance_meters,
                    item.distanceInMeters.roundToInt())
            holder.distance.visibility = View.VISIBLE
        } else {
            // Rows are recycled, so both branches must set visibility, or a row could keep showing
            // the previous item's distance.
            holder.distance.visibility = View.GONE
        }
        // A new listener is set on each bind and captures this row's item, so a recycled view
        // always reports the POI it now shows.
        holder.itemView.setOnClickListener { onPoiSelected(item.poi) }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val name: TextView = itemView.findViewById(R.id.poi_chooser_name)
        val distance: TextView = itemView.findViewById(R.id.poi_chooser_distance)
    }
}
