/*
 * Shows food-and-beverage categories as one flat scrolling list. Each category gives a label row,
 * each product gives a product row, and a selected product gets a required-modifiers row right
 * after its product row, with an optional footer row at the end. The companion extension functions
 * walk the category list to count rows, fetch them and type them by position, and every adapter
 * method and the diff callback relies on that same walk. Clicks and option edits do not change
 * data here; they are reported through the constructor lambdas, and new data arrives through
 * setData.
 */
package te2.io.commerce.foodandbeverage.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.core.view.doOnLayout
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import te2.io.commerce.R
import te2.io.commerce.foodandbeverage.model.CreateOrderCategory
import te2.io.commerce.foodandbeverage.model.CreateOrderProductData
import te2.io.commerce.foodandbeverage.view.CreateOrderCustomizeConstraintLayout

/**
 * Row and label clicks go to createOrderListDataSelectedListener. Edits in the nested modifier
 * list go to createOrderProductOptionsModified. The remaining three lambdas are wired to the
 * customize footer view of an expanded product.
 */
internal class CreateOrderRecyclerViewAdapter(
    private val context: Context,
    private val createOrderListDataSelectedListener: (CreateOrderProductData) -> Unit,
    private val createOrderProductOptionsModified: (CreateOrderProductData) -> Unit,
    private val customizeItemClickListener: (CreateOrderProductData) -> Unit,
    private val addToOrderClickListener: (CreateOrderProductData) -> Unit,
    private val buildMealComboClickListener: (CreateOrderProductData) -> Unit,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val inflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * The source data as categories, never as flat rows; positions are always worked out from it
     * by the companion walk.
     */
    private var items: List<CreateOrderCategory> = emptyList()
    private val glideRequests = Glide.with(context)
    private var isLocationServicesDisabled = false
    /**
     * Set only by setData and read when binding modifier rows, so a change alone redraws nothing
     * until those rows are bound again.
     */
    private var isThemePark = false

    /**
     * Row count plus one when a footer is set. For category A with x (selected) and y, and
     * category B with z, the rows are A, x, x-modifiers, y, B, z, so the count is 6 and a footer
     * makes it 7.
     */
    override fun getItemCount(): Int = items.getAdapterDisplayItemCount().let {
        val footerSize = if (footer != null) 1 else 0
        it + footerSize
    }

    /**
     * The diff is calculated and dispatched while items still holds the old list, so the callback
     * compares old and new flattened rows; a null list is diffed and stored as empty.
     */
    fun setData(items: List<CreateOrderCategory>?, themePark: Boolean) {
        DiffUtil.calculateDiff(CreateOrderDiffUtilCallback(this@CreateOrderRecyclerViewAdapter.items, items))
            .dispatchUpdatesTo(this@CreateOrderRecyclerViewAdapter)

        this@CreateOrderRecyclerViewAdapter.items = items ?: emptyList()
        this@CreateOrderRecyclerViewAdapter.isThemePark = themePark
    }

    /**
     * The footer sits at the index just past the flattened rows. That index is only reachable when
     * getItemCount added one for a footer.
     */
    override fun getItemViewType(position: Int): Int {
        return when (position) {
            items.getAdapterDisplayItemCount() -> VIEW_TYPE_FOOTER
            else -> items.getAdapterDisplayItemType(position)
        }
    }

    /**
     * An unknown view type gets a bare TextView holder, which onBindViewHolder leaves untouched.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            VIEW_TYPE_LABEL -> LabelViewHolder(
                inflater.inflate(
                    R.layout.create_order_list_item_label,
                    parent,
                    false
                )
            )

            VIEW_TYPE_PRODUCT -> ProductViewHolder(
                inflater.inflate(
                    R.layout.create_order_list_item,
                    parent,
                    false
                )
            )

            VIEW_TYPE_REQUIRED_MODIFIERS -> RequiredModifiersViewHolder(
                inflater.inflate(
                    R.layout.create_order_list_options_group,
                    parent,
                    false
                )
            )

            VIEW_TYPE_FOOTER -> FooterViewHolder(
                inflater.inflate(
                    R.layout.create_order_list_footer,
                    parent,
                    false
                )
            )

            else -> DefaultViewHolder(TextView(context))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The footer is checked first because getAdapterDisplayItem throws for an index past the
        // flattened rows.
        if (position == items.getAdapterDisplayItemCount()) {
            (holder as FooterViewHolder).tvFooter.text = footer
            return
        }

        val data = items.getAdapterDisplayItem(position)
        when (holder) {
            is ProductViewHolder -> {
                data as CreateOrderProductData
                holder.run {
                    tvTitle.text = data.title
                    // The clip-text binding waits until the title has been laid out and is then
                    // posted, so it runs after the current layout pass and not during the bind.
                    tvTitle.doOnLayout { tvTitle.post { bindTextViewForClipText(tvTitle, null) } }
                    tvDescription.text = data.description

                    tvPrice.text = data.displayPrice

                    // An empty URL hides the image entirely instead of showing the placeholder.
                    if (data.imageUrl.isEmpty()) {
                        ivImage.visibility = View.GONE
                    } else {
                        ivImage.visibility = View.VISIBLE
                        loadImage(ivImage, data.imageUrl)
                    }

                    // The listener reads the holder's position when clicked, not the position
                    // bound here. A click after inserts or removals therefore still maps to the
                    // product now in that row.
                    val productDetailListener = RecyclerViewAdapterOnClickListener(this@CreateOrderRecyclerViewAdapter, holder)
                    holder.itemView.setOnClickListener(productDetailListener)
                    vProductDetail.setOnClickListener(productDetailListener)
                }
            }
            is RequiredModifiersViewHolder -> {
                data as CreateOrderProductData
                // A new nested adapter is built on every bind. After an option change, only this
                // row is refreshed, at its current position; a holder that is detached or being
                // removed is skipped.
                val adapter = ModifierAdapter(context, data.requiredModifiers) {
                    createOrderProductOptionsModified(data)
                    val currentPosition = holder.adapterPosition
                    if (currentPosition != RecyclerView.NO_POSITION) {
                        notifyItemChanged(currentPosition)
                    }
                }
                adapter.setHasStableIds(true)
                val linearLayoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
                holder.run {
                    recyclerView.layoutManager = linearLayoutManager
                    recyclerView.setHasFixedSize(true)
                    recyclerView.adapter = adapter
                    // Without an animator, the nested list does not animate when the outer row is
                    // refreshed after each option change.
                    recyclerView.itemAnimator = null
                    footerView.setData(
                        data = data,
                        onOptionsCustomize = { customizeItemClickListener(data) },
                        onAddProductToCart = { addToOrderClickListener(data) },
                        optionDataModifiedListener = { createOrderProductOptionsModified(data) },
                        onBuildMealCombo = {
                            buildMealComboClickListener(data)
                        }
                    )
                    // Shows the expanded customize content for selected products and hides it
                    // otherwise.
                    if (data.isSelected) {
                        expandGroup.visibility = View.VISIBLE
                    } else {
                        expandGroup.visibility = View.GONE
                    }

                    // In theme-park mode the customize icon uses the fast-food drawable.
                    if (isThemePark) {
                        customizeItemIcon.setImageResource(R.drawable.ic_fastfood_48)
                    }
                }
            }
            is LabelViewHolder -> bindLabel(data as String, holder)
        }
    }

    private fun bindLabel(data: String, holder: LabelViewHolder) {
        holder.tvLabel.text = data

    }

    /**
     * The setter notifies at the footer index before storing the value. Null to text inserts the
     * row, text to text changes it, and text to null removes it, while null to null notifies
     * nothing. The index comes from the current items, so it must match what the RecyclerView
     * shows.
     */
    var footer: String? = null
        set(value) {
            when {
                value != null && field == null -> {
                    notifyItemInserted(items.getAdapterDisplayItemCount())
                }
                value != null -> {
                    notifyItemChanged(items.getAdapterDisplayItemCount())
                }
                field != null -> {
                    notifyItemRemoved(items.getAdapterDisplayItemCount())
                }
            }
            field = value
        }

    /**
     * Center-crops first and then rounds the corners to the dimension resource, showing the
     * placeholder drawable until the load finishes.
     */
    private fun loadImage(imageView: ImageView, imageUrl: String) {
        val requestOptions = RequestOptions()
            .transform(CenterCrop(), RoundedCorners(imageView.context.resources.getDimensionPixelSize(R.dimen.rounded_corner_size)))
        glideRequests
            .load(imageUrl)
            .placeholder(R.drawable.img_placeholder_poi_marker)
            .apply(requestOptions)
            .into(imageView)
    }

    /**
     * Compares the two category lists as the flattened rows the adapter shows; a null list counts
     * as zero rows.
     */
    class CreateOrderDiffUtilCallback(
        private val oldList: List<CreateOrderCategory>?,
        private val newList: List<CreateOrderCategory>?,
    ) : DiffUtil.Callback() {

        override fun getOldListSize(): Int {
            return oldList?.getAdapterDisplayItemCount() ?: 0
        }

        override fun getNewListSize(): Int {
            return newList?.getAdapterDisplayItemCount() ?: 0
        }

        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            // The view types must match first. A product row and its modifiers row hold the same
            // product object, and this check keeps them from being matched to each other.
            if (oldList?.getAdapterDisplayItemType(oldItemPosition) != newList?.getAdapterDisplayItemType(newItemPosition)) {
                return false
            }
            val oldItem = oldList?.getAdapterDisplayItem(oldItemPosition)
            val newItem = newList?.getAdapterDisplayItem(newItemPosition)
            // Products are matched by id, so a product whose fields changed is still the same
            // item. Labels are matched by equality.
            return if (newItem is CreateOrderProductData && oldItem is CreateOrderProductData) {
                oldItem.id == newItem.id
            } else {
                oldItem == newItem
            }
        }

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            // When only one list is null, the null side yields null, so the result is whether the
            // other row is also null.
            return if (oldList == null && newList == null) {
                true
            } else if (oldList == null || newList == null) {
                oldList?.getAdapterDisplayItem(oldItemPosition) == newList?.getAdapterDisplayItem(newItemPosition)
            } else {
                val oldItem = oldList.getAdapterDisplayItem(oldItemPosition)
                val newItem = newList.getAdapterDisplayItem(newItemPosition)
                // Rows that are equal still differ for products when the selection flag changes or
                // any paired modifier differs.
                if (oldItem != newItem) {
                    false
                } else {
                    if (oldItem is CreateOrderProductData && newItem is CreateOrderProductData) {
                        if (oldItem.isSelected != newItem.isSelected) {
                            return false
                        }
                        val oldRequiredModifiers = oldItem.requiredModifiers
                        val newRequiredModifiers = newItem.requiredModifiers
                        // zip pairs modifiers only up to the shorter list. Old [a, b] against new
                        // [a, b, c] compares two pairs and reports the contents as the same.
                        return (oldRequiredModifiers zip newRequiredModifiers).all { (o, n) ->
                            o == n
                        }
                    }
                    true
                }
            }
        }
    }

    class DefaultViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    class LabelViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvLabel: TextView = itemView.findViewById(R.id.create_order_list_item_label_tv)
    }

    class ProductViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvTitle: TextView = itemView.findViewById(R.id.create_order_list_item_title_tv)
        val tvDescription: TextView = itemView.findViewById(R.id.create_order_list_item_description_tv)
        val tvPrice: TextView = itemView.findViewById(R.id.create_order_list_item_price_tv)
        val ivImage: ImageView = itemView.findViewById(R.id.create_order_list_item_image_iv)
        val vProductDetail: View = itemView.findViewById(R.id.create_order_list_item_details_cv)
    }

    /**
     * Resolves the clicked row back to its product at click time and passes it to the selection
     * lambda.
     */
    inner class RecyclerViewAdapterOnClickListener(
        private val recyclerViewAdapter: CreateOrderRecyclerViewAdapter,
        val holder: RecyclerView.ViewHolder,
    ) : View.OnClickListener {
        override fun onClick(p0: View?) {
            val position = holder.adapterPosition
            if (position == RecyclerView.NO_POSITION) return
            // Only product rows get this listener, so the item at the current position is cast as
            // a product.
            val data = recyclerViewAdapter.items.getAdapterDisplayItem(position) as CreateOrderProductData
            createOrderListDataSelectedListener(data)
        }
    }

    class RequiredModifiersViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val recyclerView: RecyclerView = itemView.findViewById(R.id.recyclerView_modifiers)
        val customizeItemIcon: ImageView = itemView.findViewById(R.id.create_order_list_item_customize_icon_iv)
        val expandGroup: Group = itemView.findViewById(R.id.create_order_list_item_expand_group)
        val footerView: CreateOrderCustomizeConstraintLayout = itemView.findViewById(R.id.create_order_list_item_customize_root_cl)
    }

    class FooterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvFooter: TextView = itemView.findViewById(R.id.create_order_list_footer)
    }

    fun setLocationServices(isLocationServicesDisabled: Boolean) {
        this.isLocationServicesDisabled = isLocationServicesDisabled
    }

    companion object {
        private const val VIEW_TYPE_LABEL = 0
        const val VIEW_TYPE_PRODUCT = 1
        const val VIEW_TYPE_REQUIRED_MODIFIERS = 2
        const val VIEW_TYPE_FOOTER = 3

        /**
         * One for each category label, one for each product and one more for each selected
         * product. Two categories with products [x selected, y] and [z] give 3 + 3 = 6.
         */
        fun List<CreateOrderCategory>.getAdapterDisplayItemCount(): Int {
            var count = 0
            for (category in this) {
                count++ // label
                for (product in category.createOrderProductDataList) {
                    count++ // product
                    if (product.isSelected) {
                        count++ // required modifiers
                    }
                }
            }
            return count
        }

        /**
         * A label sits at the position where its category starts. Products take the next
         * positions, and a selected product also takes the position after its own, returning the
         * same product object. The increment after the product loop moves to the next label. In
         * the six-row example, index 2 returns x again and index 4 returns B's label.
         */
        fun List<CreateOrderCategory>.getAdapterDisplayItem(index: Int): Any {
            var currentPosition = 0
            for (category in this) {
                if (currentPosition == index) {
                    return category.label
                }
                for (product in category.createOrderProductDataList) {
                    currentPosition++
                    if (currentPosition == index) {
                        return product
                    }
                    if (product.isSelected) {
                        currentPosition++
                        if (currentPosition == index) {
                            return product
                        }
                    }
                }
                currentPosition++
            }
            // Reached for any index at or beyond the flattened count, including every index when
            // the list is empty.
            throw IndexOutOfBoundsException("requested index $index search got to $currentPosition")
        }

        /**
         * Repeats the walk of getAdapterDisplayItem step for step, so the two functions and the
         * count must stay in sync or types and items would disagree for the same position.
         */
        fun List<CreateOrderCategory>.getAdapterDisplayItemType(position: Int): Int {
            var currentPosition = 0
            for (category in this) {
                if (currentPosition == position) {
                    return VIEW_TYPE_LABEL
                }
                for (product in category.createOrderProductDataList) {
                    currentPosition++
                    if (currentPosition == position) {
                        return VIEW_TYPE_PRODUCT
                    }
                    if (product.isSelected) {
                        currentPosition++
                        if (currentPosition == position) {
                            return VIEW_TYPE_REQUIRED_MODIFIERS
                        }
                    }
                }
                currentPosition++
            }
            throw IndexOutOfBoundsException()
        }
    }
}
