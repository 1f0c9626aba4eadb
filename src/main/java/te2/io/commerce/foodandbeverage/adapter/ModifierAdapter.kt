/*
 * Lists the options of all the given required modifier groups as one flat list, and edits those
 * groups' OptionData objects in place. A radio tap makes the tapped option the only checked one in
 * its group, and a check box tap toggles the option within the group's max. After every tap,
 * changed recomputes the group's fulfilled flag, redraws all rows and calls onModified.
 */
package te2.io.commerce.foodandbeverage.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import te2.io.commerce.R
import te2.io.commerce.foodandbeverage.model.ModifierData
import te2.io.commerce.foodandbeverage.model.OptionData

/**
 * The options of a menu row's required modifier groups. A group that takes one choice is a radio
 * group; the others are check boxes up to the group's max. Each change marks the group fulfilled
 * or not and is reported to onModified.
 */
class ModifierAdapter(
    private val context: Context,
    private val modifiers: List<ModifierData>,
    private val onModified: () -> Unit
) : RecyclerView.Adapter<CustomizeItemAdapter.OptionViewHolder>() {

    /**
     * This list is built once in the constructor, so groups or options added later are not shown.
     */
    private val options: List<OptionData> = modifiers.flatMap { it.optionData }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomizeItemAdapter.OptionViewHolder =
        CustomizeItemAdapter.OptionViewHolder(LayoutInflater.from(context).inflate(R.layout.create_order_list_item_option, parent, false))

    override fun getItemCount(): Int = options.size

    /**
     * The id is built from the option's groupId joined to its id, so the same option id in two
     * groups gives different strings to hash.
     */
    override fun getItemId(position: Int): Long = (options[position].groupId + options[position].id).hashCode().toLong()

    override fun onBindViewHolder(holder: CustomizeItemAdapter.OptionViewHolder, position: Int) {
        val option = options[position]
        holder.bind(option, context)
        // contains uses equality, so the first group that holds an equal option is the one taken.
        val group = modifiers.first { it.optionData.contains(option) }
        holder.optionRadioButton.setOnClickListener {
            group.optionData.forEach { it.checked = it === option }
            changed(group)
        }
        holder.optionCheckBox.setOnClickListener {
            // An unchecked box turns on only when max is 0 or when fewer than max options are
            // checked. With max 2 and two already checked, tapping a third does nothing.
            // Unchecking is always allowed.
            if (option.checked || group.max == 0 || group.optionData.count { it.checked } < group.max) {
                option.checked = !option.checked
            }
            changed(group)
        }
    }

    private fun changed(group: ModifierData) {
        // With min 1, one checked option fulfils the group, and a group with min 0 is always
        // fulfilled.
        group.isRequiredFulfilled = group.optionData.count { it.checked } >= group.min
        notifyDataSetChanged()
        onModified()
    }
}
