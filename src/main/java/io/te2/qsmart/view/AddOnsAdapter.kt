/*
 * Shows purchasable add-ons in a RecyclerView, each row with a name, a description, a unit price
 * in the adapter's currency, a quantity stepper and an action button. setData filters and replaces
 * the list, then rebinds every row. The stepper edits currentCount on the AddOn object itself, so
 * the count travels with the item when the button hands it to the callback. Button label and
 * styling follow the add-on's type, and sold-out rows are greyed and disabled.
 */
package io.te2.qsmart.view

import android.content.res.Resources
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.qsmart.R
import io.te2.qsmart.model.AddOn
import io.te2.qsmart.model.AddOnType
import io.te2.qsmart.model.getSingleItemPriceWithCurrency

class AddOnsAdapter(
    private val currencyCode: String,
    private val callback: (AddOn) -> Unit
) : RecyclerView.Adapter<AddOnsAdapter.ViewHolder>() {

    private var list = listOf<AddOn>()

    fun setData(list: List<AddOn>) {
        // Core add-ons are dropped only when free: a core item priced 0.0 is hidden, while a core
        // item at 5.0 or any non-core item stays.
        this.list = list.filter { !it.isCoreAddon || it.price != 0.0}
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.vq_management_add_on_item, parent, false)

        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(list[position], callback)
    }

    override fun getItemCount(): Int = list.size

    /**
     * Returning the position makes every row its own view type, so a holder is reused only for the
     * same position.
     */
    override fun getItemViewType(position: Int): Int = position

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        //region Views
        private val name: TextView = view.findViewById(R.id.addOnTitleTv)
        private val description: TextView = view.findViewById(R.id.addOnDescriptionTv)
        private val priceText: TextView = view.findViewById(R.id.subtotalAmountTextView)
        private val purchaseCounter: TextView = view.findViewById(R.id.purchaseCounter)
        private val plus: TextView = view.findViewById(R.id.option_plus_tv)
        private val minus: TextView = view.findViewById(R.id.option_minus_tv)
        private val buyUpgradeButton: Button = view.findViewById(R.id.buyUpgradeButton)
        //endregion
        private val defaultButtonTextColors = buyUpgradeButton.textColors

        fun bind(
            item: AddOn,
            function: (AddOn) -> Unit
        ) {
            name.text = item.name
            description.text = item.description
            priceText.text = item.getSingleItemPriceWithCurrency(currencyCode)
            purchaseCounter.text = item.currentCount.toString()
            plus.setOnClickListener {
                // The count changes on the AddOn itself; the refreshed stepper then disables plus
                // once currentCount reaches maxCount, so repeated taps cannot pass it.
                item.currentCount += 1
                purchaseCounter.text = item.currentCount.toString()
                setCounterStatus(item)
            }
            minus.setOnClickListener {
                // This mirrors plus: minus is disabled once the count falls to minCount.
                item.currentCount -= 1
                purchaseCounter.text = item.currentCount.toString()
                setCounterStatus(item)
            }
            // Applied at bind so the stepper matches a count kept from earlier edits to the same
            // AddOn.
            setCounterStatus(item)
            // Background, text colour (restored from defaultButtonTextColors, captured at holder
            // creation) and enabled state are reset before the type switch, since a holder last
            // bound to a SOLD_OUT row would otherwise stay grey and disabled.
            buyUpgradeButton.setBackgroundColor(buyUpgradeButton.context.getColor(R.color.colorAccent))
            buyUpgradeButton.setTextColor(defaultButtonTextColors)
            buyUpgradeButton.isEnabled = true

            when (item.type) {
                AddOnType.RIDE_NOW -> {
                    buyUpgradeButton.text = itemView.context.getString(R.string.virtual_queue_ride_now)
                }
                AddOnType.BUY_NOW -> {
                    buyUpgradeButton.text = itemView.context.getString(R.string.virtual_queue_buy_now)

                }
                AddOnType.UPGRADE -> {
                    buyUpgradeButton.text = itemView.context.getString(R.string.virtual_queue_upgrade_now)
                }
                AddOnType.SOLD_OUT -> {
                    buyUpgradeButton.text = itemView.context.getString(R.string.virtual_queue_sold_out)
                    val typedValue = TypedValue()
                    // The theme attribute textPrimary is resolved with references followed, so
                    // typedValue.data holds the final colour value.
                    buyUpgradeButton.context.theme.resolveAttribute(R.attr.textPrimary, typedValue, true)
                    buyUpgradeButton.setTextColor(typedValue.data)
                    buyUpgradeButton.setBackgroundColor(buyUpgradeButton.context.getColor(R.color.colorDarkHighlight))
                    buyUpgradeButton.isEnabled = false
                }
                else -> {
                }
            }

            // Passes the same AddOn instance, carrying whatever currentCount the stepper left on
            // it.
            buyUpgradeButton.setOnClickListener {
                function(item)
            }


            // 64 dp is converted for the screen density, after which the width is set to wrap the
            // label.
            buyUpgradeButton.height = dpToPx(buyUpgradeButton.resources, 64f)
            buyUpgradeButton.layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
        }

        private fun setCounterStatus(addOn: AddOn) {
            when {
                // Using >= and <= also catches counts that start beyond the limits, and disables
                // the matching button for them too.
                addOn.currentCount >= addOn.maxCount -> {
                    // Alpha 76 is about 30% of 255 and dims the disabled button's background; the
                    // safe call skips a view with no background.
                    plus.background?.alpha = 76
                    plus.isEnabled = false
                }
                else -> {
                    plus.background?.alpha = 255
                    plus.isEnabled = true
                }
            }

            when {
                addOn.currentCount <= addOn.minCount -> {
                    minus.background?.alpha = 76
                    minus.isEnabled = false
                }
                else -> {
                    minus.background?.alpha = 255
                    minus.isEnabled = true
                }
            }
        }

        /**
         * applyDimension multiplies by the display density and toInt truncates, so 64 dp at
         * density 2.625 gives 168.0, which becomes 168 px.
         */
        private fun dpToPx(res: Resources, dp: Float): Int {
            return TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dp, res.displayMetrics
            ).toInt()
        }
    }
}
