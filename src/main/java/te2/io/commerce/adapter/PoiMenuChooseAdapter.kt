/*
 * Shows POI menu entries in a RecyclerView, each row with a rounded image, a label and up to two
 * tags, and reports a tapped entry through the constructor callback. Data enters only through
 * setData, which swaps the backing list and redraws every row. onCreateViewHolder inflates a
 * single row layout, and onBindViewHolder maps the entry at a position onto a PoiMenuViewHolder
 * through its bind method, which controls whether each tag view is shown.
 */
package te2.io.commerce.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.renvodex.te2.core.model.Tag
import com.renvodex.te2.core.model.poimenu.ApiPoiMenu
import com.renvodex.te2.core.util.SpamClickListener

import io.te2.poi.util.ImageUtils
import io.te2.poi.util.TagUtil
import io.te2.poi.view.CustomTagView

import te2.io.commerce.R

class PoiMenuChooseAdapter(
    val context: Context,
    private val poiClickListener: (ApiPoiMenu) -> Unit,
    private val isThemePark: Boolean
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Starts empty, so getItemCount returns 0 until setData is called; setData stores the caller's
     * list by reference rather than copying it.
     */
    private var poiMenuList: List<ApiPoiMenu> = emptyList()
    var inflater: LayoutInflater? = null

    fun setData(it: List<ApiPoiMenu>) {
        poiMenuList = it
        // Rebinds every visible row, because no per-item difference is computed between the old
        // list and the new one.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Lazily create the inflater once and reuse it
        val layoutInflater = inflater ?: LayoutInflater.from(parent.context).also { inflater = it }
        val view = layoutInflater.inflate(R.layout.choose_menu_item, parent, false)
        return PoiMenuViewHolder(view)
    }

    override fun getItemCount(): Int = poiMenuList.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is PoiMenuViewHolder) {
            val menuItem = poiMenuList[position]
            ImageUtils.loadRoundedImage(
                context,
                menuItem.images?.firstOrNull()?.src,
                holder.poiMenuIV,
                R.drawable.img_placeholder_poi_marker
            )
            val poiTags = menuItem.tags
            if (!poiTags.isNullOrEmpty()) {
                // Only the first two preferred tags are used: five preferred tags become two, and
                // both are shown. If the preferred list comes back empty, the else branch hides
                // both tag views even though the item had tags.
                val tagList = TagUtil.buildPreferredTags(poiTags).take(2)
                val label = menuItem.label.orEmpty()
                when (tagList.size) {
                    1 -> holder.bind(label, tagList[0], null)
                    2 -> holder.bind(label, tagList[0], tagList[1])
                    else -> holder.bind(label, null, null)
                }
            } else {
                holder.bind(menuItem.label.orEmpty(), null, null)
            }
            // The listener is set on every bind because holders are reused. Replacing it makes a
            // tap report this row's menuItem, not the item the holder showed before.
            holder.chooseMenuLayout.setOnClickListener(SpamClickListener {
                poiClickListener(menuItem)
            })
        }
    }

    class PoiMenuViewHolder(rootView: View) : RecyclerView.ViewHolder(rootView) {
        val chooseMenuLayout: ConstraintLayout = rootView.findViewById(R.id.choose_menu_item_layout)
        private val poiMenuTV: TextView = rootView.findViewById(R.id.poi_menu_title_text_view)
        val poiMenuIV: ImageView = rootView.findViewById(R.id.poi_menu_icon_image_view)
        private val poiMenuTag: CustomTagView = rootView.findViewById(R.id.poi_menu_custom_tag_view)
        private val poiMenuTagTwo: CustomTagView = rootView.findViewById(R.id.poi_menu_custom_tag_view_two)

        /**
         * A null tag hides that tag view.
         */
        fun bind(poiMenuName: String, tagOne: Tag?, tagTwo: Tag?) {
            poiMenuTV.text = poiMenuName
            // Both branches set visibility because a recycled holder may still show a tag from an
            // earlier row.
            if (tagOne != null) {
                poiMenuTag.visibility = View.VISIBLE
                poiMenuTag.setTagContent(tagOne)
            } else {
                poiMenuTag.visibility = View.GONE
            }
            if (tagTwo != null) {
                poiMenuTagTwo.visibility = View.VISIBLE
                poiMenuTagTwo.setTagContent(tagTwo)
            } else {
                poiMenuTagTwo.visibility = View.GONE
            }
        }
    }
}
