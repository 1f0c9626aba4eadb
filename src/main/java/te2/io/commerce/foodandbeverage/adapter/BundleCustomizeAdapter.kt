/*
 * Shows the customize screen of one bundle slot as a flat list of mixed rows taken from the view
 * model: modifier group and section objects become title rows, while OptionData and
 * CustomizedOption become selectable rows. The row's class alone picks the view type, the holder
 * and the binding, so getItemViewType and onBindViewHolder have to agree on the same type checks.
 * Taps are not applied here; they are wrapped as BundleCustomizeScreenActions and handed to
 * action, and the new state arrives through another submitList.
 */
package te2.io.commerce.foodandbeverage.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import te2.io.commerce.R
import te2.io.commerce.foodandbeverage.model.BundleCustomizeCustomizedOptionSelected
import te2.io.commerce.foodandbeverage.model.BundleCustomizeOptionSelected
import te2.io.commerce.foodandbeverage.model.BundleCustomizeScreenActions
import te2.io.commerce.foodandbeverage.model.CustomizeSection
import te2.io.commerce.foodandbeverage.model.CustomizedOption
import te2.io.commerce.foodandbeverage.model.ModifierData
import te2.io.commerce.foodandbeverage.model.OptionData

/**
 * The rows of a bundle slot's customize screen: each required modifier group's title and options,
 * then each optional section's title and options. Taps become actions for the view model, which
 * submits the list again.
 */
class BundleCustomizeAdapter(
    private val context: Context,
    private val action: (BundleCustomizeScreenActions) -> Unit
) : ListAdapter<Any, RecyclerView.ViewHolder>(RowDiff) {

    private val inflater = LayoutInflater.from(context)

    /**
     * Any row that is neither an option nor a customized option, such as a ModifierData or a
     * CustomizeSection, falls to the title type, and onBindViewHolder casts those holders to
     * SectionTitleViewHolder.
     */
    override fun getItemViewType(position: Int): Int = when (getItem(position)) {
        is OptionData -> VIEW_TYPE_OPTION
        is CustomizedOption -> VIEW_TYPE_ITEM
        else -> VIEW_TYPE_TITLE
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = when (viewType) {
        VIEW_TYPE_OPTION -> CustomizeItemAdapter.OptionViewHolder(inflater.inflate(R.layout.create_order_list_item_option, parent, false))
        VIEW_TYPE_ITEM -> CustomizeItemAdapter.ItemViewHolder(inflater.inflate(R.layout.customize_item_layout, parent, false))
        else -> CustomizeItemAdapter.SectionTitleViewHolder(inflater.inflate(R.layout.customize_item_section_title_layout, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // A required modifier group's subtitle shows its min. A section with max 0 gets an empty
        // subtitle, while max 3 fills the maximum string with "3".
        when (val row = getItem(position)) {
            is ModifierData -> (holder as CustomizeItemAdapter.SectionTitleViewHolder).bind(
                context.getString(R.string.create_order_list_item_select_quantity, row.displayName),
                context.getString(R.string.create_order_list_item_required, row.min.toString()))
            is CustomizeSection -> (holder as CustomizeItemAdapter.SectionTitleViewHolder).bind(row.sectionTitle,
                if (row.max != 0) context.getString(R.string.create_order_list_item_maximum, row.max.toString()) else "")
            is OptionData -> (holder as CustomizeItemAdapter.OptionViewHolder).run {
                bind(row, context)
                // The radio button and the check box send the same action, so which of them
                // applies is settled by bind and by whatever receives the action.
                optionRadioButton.setOnClickListener { action(BundleCustomizeOptionSelected(row)) }
                optionCheckBox.setOnClickListener { action(BundleCustomizeOptionSelected(row)) }
            }
            is CustomizedOption -> (holder as CustomizeItemAdapter.ItemViewHolder).run {
                // The checked listener is cleared before bind sets the checked state, so that
                // setting cannot fire a listener left over from a row this holder showed earlier.
                checked.setOnCheckedChangeListener(null)
                bind(row)
                // The whole row and its check box report the same tap.
                layout.setOnClickListener { action(BundleCustomizeCustomizedOptionSelected(row)) }
                checked.setOnClickListener { action(BundleCustomizeCustomizedOptionSelected(row)) }
            }
        }
    }

    /** Rows are the view model's own objects, changed in place: each submit binds them again. */
    private object RowDiff : DiffUtil.ItemCallback<Any>() {
        /**
         * Rows compare by identity, not equality, so a row edited in place is still the same
         * object and keeps its position.
         */
        override fun areItemsTheSame(oldItem: Any, newItem: Any): Boolean = oldItem === newItem

        /**
         * Contents never count as equal, so every submitted list rebinds each row that remains and
         * in-place edits become visible.
         */
        @SuppressLint("DiffUtilEquals")
        override fun areContentsTheSame(oldItem: Any, newItem: Any): Boolean = false
    }

    /**
     * These values only link getItemViewType to onCreateViewHolder, and any value other than
     * option or item gets a title holder.
     */
    companion object {
        private const val VIEW_TYPE_TITLE = 0
        private const val VIEW_TYPE_OPTION = 1
        private const val VIEW_TYPE_ITEM = 2
    }
}
