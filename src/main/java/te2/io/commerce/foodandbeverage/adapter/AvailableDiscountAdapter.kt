/*
 * A RecyclerView adapter that lists order discounts, each row showing a checkbox and, for
 * discounts with line item options, one radio button per option. setData appends wrappers, and
 * onBindViewHolder restores each row's checkbox, may auto-select a lone discount once, and wires
 * the checkbox to toggleItemSelection, which fires the selection callbacks and updates the
 * wrapper. DiscountViewHolder.bind first resets the row to enabled and then builds the option
 * rows, so disable must run after it. The wrapper's isSelected, selectedLineItem and
 * selectedProductId are shared state written by both the adapter and the holder, and every user
 * change triggers a full rebind.
 */
package te2.io.commerce.foodandbeverage.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import java.text.NumberFormat
import java.util.Locale

import te2.io.commerce.R
import te2.io.commerce.foodandbeverage.model.OrderDiscountWrapper
import te2.io.commerce.foodandbeverage.rest.DiscountErrorCode
import te2.io.commerce.foodandbeverage.rest.errorCodeEnum

class AvailableDiscountAdapter(
    private val context: Context,
    private val onDiscountSelected:(OrderDiscountWrapper) -> Unit,
    private val onDiscountDeselected:(OrderDiscountWrapper) -> Unit,
    private val requiresLineItemSelection: (String?) -> Boolean)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val discountList: MutableList<OrderDiscountWrapper> = ArrayList()
    /**
     * Cleared only when an auto-selection actually happens, so if the single discount is not
     * eligible, the check is repeated on every bind.
     */
    private var firstTime = true

    val availableDiscounts: List<OrderDiscountWrapper>
        get() = discountList

    /**
     * Appends to the existing entries instead of replacing them, then refreshes the whole list.
     */
    fun setData(discounts: List<OrderDiscountWrapper>){
        discountList.addAll(discounts)
        notifyDataSetChanged()
    }

    /**
     * Returns false when the list is empty.
     */
    fun areDiscountsSelected(): Boolean{
        return discountList.firstOrNull{it.isSelected} != null
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
       return DiscountViewHolder(
               LayoutInflater.from(context)
                       .inflate(R.layout.available_discount_item, parent, false))
    }

    override fun getItemCount(): Int {
        return discountList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder !is DiscountViewHolder){
            return
        }

        val discountWrapper = discountList[position]
        // The listener is detached before isChecked is restored, so rebinding a recycled holder
        // does not fire toggleItemSelection and the callbacks.
        holder.discountCheckBox.setOnCheckedChangeListener(null)
        holder.discountCheckBox.isChecked = discountWrapper.isSelected
        // Auto-select a single available discount on the first bind
        if(discountList.size == 1 && firstTime) {
            // Line-item discounts auto-select only if they have at least one option. Other
            // discounts auto-select unless their first error maps to LOCKED; for example, with no
            // errors the chain yields null, and null != LOCKED selects it.
            if (requiresLineItemSelection(discountWrapper.apiOrderDiscount?.type)) {
                if (discountWrapper.apiOrderDiscount?.lineItemOptions?.isNotEmpty() == true) {
                    holder.discountCheckBox.isChecked = true
                    toggleItemSelection(true, discountWrapper)
                    firstTime = false
                }
            } else if (discountWrapper.apiOrderProblem?.discountErrors?.firstOrNull()?.let { errorCodeEnum(it) } != DiscountErrorCode.LOCKED) {
                holder.discountCheckBox.isChecked = true
                toggleItemSelection(true, discountWrapper)
                firstTime = false
            }
        }
        // Attached after any auto-selection, so only user taps reach it. Each change runs the
        // callbacks and then rebinds every row, so the radio buttons pick up the new isSelected
        // state.
        holder.discountCheckBox.setOnCheckedChangeListener { _, isChecked ->
            toggleItemSelection(isChecked, discountWrapper)
            notifyDataSetChanged()
        }
        val descripton = getDescription(discountWrapper)
        val layoutInflater = LayoutInflater.from(context)

        // A radio button change also rebinds all rows, which rebuilds the option views from the
        // wrapper's saved selection.
        holder.bind(discountWrapper, descripton, layoutInflater){ _, _ ->
            notifyDataSetChanged()
        }
        val error = discountWrapper.apiOrderProblem
        val discount = discountWrapper.apiOrderDiscount
        // Disable when no line items can be chosen or the discount is locked
        if((requiresLineItemSelection(discount?.type) && discount?.lineItemOptions?.isEmpty() == true)
                || error?.discountErrors?.isNotEmpty() == true &&
                errorCodeEnum(error.discountErrors!![0]) == DiscountErrorCode.LOCKED){
            // Must follow bind, because bind resets the enabled state and alpha to full and would
            // undo the dimming.
            holder.disable()
        }

    }

    /**
     * Picks text in priority order: line-item wording (with a variant for no options), then the
     * locked message, then the formatted percent, and otherwise null.
     */
    private fun getDescription(discountWrapper: OrderDiscountWrapper): String? {
        val discount = discountWrapper.apiOrderDiscount
        val error = discountWrapper.apiOrderProblem
        if (discount != null && requiresLineItemSelection(discount.type)) {
            val optionsSize = discount.lineItemOptions?.size
            if (optionsSize == null || optionsSize == 0) {
                return context.getString(R.string.food_and_bev_discount_available_dining_no_items_description)

            } else {
                return context.getString(R.string.food_and_bev_discount_available_dining_description)
            }
        }

        val firstError = error?.discountErrors
        if (firstError?.isNotEmpty() == true && errorCodeEnum(firstError[0]) == DiscountErrorCode.LOCKED) {
            return context.getString(R.string.food_and_bev_discount_problem_locked)
        }

        discount?.percent?.let {
            // The percent formatter multiplies by 100, so a stored 0.15 becomes "15%".
            val percentage = NumberFormat.getPercentInstance(Locale.US).format(it.toDouble())
            return context.getString(R.string.food_and_bev_discount_available_description, percentage)
        }

        return null
    }
    /**
     * The callback runs before isSelected is updated, so it still sees the previous value on the
     * wrapper.
     */
    private fun toggleItemSelection(isChecked: Boolean,
                      discount: OrderDiscountWrapper) {
        if (isChecked) {
            onDiscountSelected(discount)
        } else {
            onDiscountDeselected(discount)
        }
        discount.isSelected = isChecked
    }

    class DiscountViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val discountName: TextView = itemView.findViewById(R.id.discounts_available_discounts_name)
        private val discountDescription: TextView = itemView.findViewById(R.id.discounts_available_discounts_description)
        var discountCheckBox: CheckBox = itemView.findViewById(R.id.discounts_available_discounts_check_box)
        private val lineItemLayout: LinearLayout = itemView.findViewById(R.id.discounts_available_line_item_layout)

        fun bind(orederDiscount: OrderDiscountWrapper,
                 description: String?,
                 layoutInflater: LayoutInflater,
                 onlineItemSelected:(String?, Boolean) -> Unit){

            discountCheckBox.isEnabled = true
            discountCheckBox.alpha = 1.0f
            discountName.alpha = 1.0f
            discountDescription.alpha = 1.0f
            discountName.setText(orederDiscount.apiOrderDiscount?.displayName)
            discountDescription.text = description

            // A missing discount or options list makes the chain null, and null != false is true,
            // so null and empty both hide the layout.
            if (orederDiscount.apiOrderDiscount?.lineItemOptions?.isNullOrEmpty() != false) {
                lineItemLayout.visibility = View.GONE
            } else {
                // Holders are recycled, so old option rows are cleared before new ones are added.
                lineItemLayout.removeAllViews()
                lineItemLayout.visibility = View.VISIBLE
                orederDiscount.apiOrderDiscount?.lineItemOptions?.forEach {options ->
                    val row = layoutInflater.inflate(R.layout.line_item, null)
                    val radioButton : RadioButton = row.findViewById(R.id.discounts_season_pass_radio_button)
                    val description: TextView = row.findViewById(R.id.discounts_season_pass_description)
                    description.setText(options.displayName)
                    // Marks the option whose lineItemId matches the wrapper's saved choice.
                    radioButton.isChecked = options.lineItemId.equals(orederDiscount.selectedLineItem)
                    if (orederDiscount.isSelected) {
                        radioButton.isEnabled = true
                        radioButton.alpha = 1.0f
                        description.alpha = 1.0f
                        // When the discount is selected and has exactly one option, that option is
                        // forced on.
                        radioButton.isChecked = orederDiscount.apiOrderDiscount!!.lineItemOptions!!.size == 1 ||  radioButton.isChecked
                    } else {
                        radioButton.isEnabled = false
                        radioButton.alpha = 0.5f
                        description.alpha = 0.5f
                    }

                    // Writes the checked option back to the wrapper so an auto-checked single
                    // option is recorded. A null lineItemId keeps the previous selectedLineItem,
                    // while selectedProductId is still overwritten.
                    if (radioButton.isChecked) {
                        val lineItemId = options.lineItemId
                        if(lineItemId != null) {
                            orederDiscount.selectedLineItem = lineItemId
                        }
                        orederDiscount.selectedProductId = options.menuOption?.id
                    }

                    // Set after the initial isChecked assignments, so building the row does not
                    // invoke it. It reports both checking and unchecking to the adapter, which
                    // then rebinds.
                    radioButton.setOnCheckedChangeListener { _, isChecked ->
                        if (isChecked) {
                            val lineItemId = options.lineItemId
                            if(lineItemId != null) {
                                orederDiscount.selectedLineItem = lineItemId
                            }
                            orederDiscount.selectedProductId = options.menuOption?.id
                        }
                        onlineItemSelected(options.lineItemId, isChecked)
                    }
                    lineItemLayout.addView(row, lineItemLayout.childCount)
                }

            }

        }

        /**
         * Dims the checkbox and texts but leaves any radio buttons in the state bind gave them.
         */
        fun disable(){
            discountCheckBox.isEnabled = false
            discountCheckBox.alpha = 0.5f
            discountName.alpha = 0.5f
            discountDescription.alpha = 0.5f
        }
    }
}
