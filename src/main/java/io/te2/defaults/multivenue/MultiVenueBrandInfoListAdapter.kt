/*
 * Shows a list of modules in a RecyclerView, where a module of type "separator" renders as a
 * header row and every other module renders as a clickable item row. getItemViewType maps each
 * module's type to a view type, and onCreateViewHolder inflates the matching layout.
 * onBindViewHolder then sets the label and, for item rows only, a click handler that reports the
 * chosen module to the listener. Header rows get no click handler.
 */
package io.te2.defaults.multivenue

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.renvodex.te2.core.model.Module
import io.te2.defaults.R

class MultiVenueBrandInfoListAdapter(
    private val context: Context,
    private val brandInfoList: List<Module>,
    private val listener: BrandInfoListListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Callbacks to the host; only onInfoItemSelected is called from this adapter, from item
     * clicks.
     */
    interface BrandInfoListListener {
        fun onInfoItemSelected(brandInfo: Module)
        fun onInfoListDisplayed()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The holder's view type decides the cast, and it matches the holder class that
        // onCreateViewHolder built for the same type.
        val viewType = holder.itemViewType
        if (viewType == SEPARATOR_VIEW_TYPE) {
            val headerViewHolder = holder as HeaderViewHolder
            val info = brandInfoList[position]
            headerViewHolder.textView.text = info.label
        } else if (viewType == INFO_VIEW_TYPE) {
            val itemViewHolder = holder as ItemViewHolder
            val info = brandInfoList[position]
            itemViewHolder.textView.text = info.label
            // The position is read when the click happens, not captured at bind time, so the
            // reported module matches the row even if positions shifted after binding.
            itemViewHolder.textView.setOnClickListener { listener.onInfoItemSelected(brandInfoList[holder.getAdapterPosition()]) }
        }
    }

    override fun getItemCount(): Int {
        return brandInfoList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Unknown view types fall back to the item layout, just as getItemViewType maps unknown
        // module types to items.
        if (viewType == SEPARATOR_VIEW_TYPE) {
            val view = LayoutInflater.from(context)
                .inflate(R.layout.brand_info_list_view_header, parent, false)
            return HeaderViewHolder(view)
        } else if (viewType == INFO_VIEW_TYPE) {
            val view = LayoutInflater.from(context)
                .inflate(R.layout.brand_info_list_view_item, parent, false)
            return ItemViewHolder(view)
        } else {
            val view = LayoutInflater.from(context)
                .inflate(R.layout.brand_info_list_view_item, parent, false)
            return ItemViewHolder(view)
        }
    }

    override fun getItemViewType(position: Int): Int {
        // E.g. a module with type "separator" gives 0 (header), while "info" or any other type
        // gives 1 (item).
        val type = brandInfoList[position].type
        return when (type) {
            SEPERATOR -> SEPARATOR_VIEW_TYPE
            INFO -> INFO_VIEW_TYPE
            else -> INFO_VIEW_TYPE
        }
    }

    inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var textView: TextView = itemView.findViewById(R.id.info_list_item_text)
    }

    inner class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var textView: TextView = itemView.findViewById(R.id.info_list_view_header_text_view)
    }

    companion object {
        /**
         * View type ids must stay distinct; SEPERATOR and INFO are the strings compared with
         * Module.type.
         */
        val SEPARATOR_VIEW_TYPE = 0
        private const val SEPERATOR = "separator"
        private const val INFO = "info"
        val INFO_VIEW_TYPE = 1
    }
}
