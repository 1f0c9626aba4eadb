/*
 * Backs a RecyclerView checkout list with one row per add-on, then a subtotal, tax and total row,
 * then a guest-information row with a tappable card label. Row positions come from the size of
 * addOnList, so the two fixed rows always follow the add-ons. The host pushes prices and card text
 * through the property setters, and the subtotal, tax and card setters each refresh their own row.
 * Plus and minus taps change the shared AddOn count in place, redraw the totals row and call
 * onTotalPriceChanged so the host can compute new prices.
 */
package io.te2.qsmart.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.example.qsmart.R

import io.te2.qsmart.QSmartModule
import io.te2.qsmart.model.AddOn
import io.te2.qsmart.model.getSingleItemPriceWithCurrency
import io.te2.qsmart.model.getTotalPriceWithCurrency

internal class CheckoutAddOnsAdapter(
    private val addOn: AddOn,
    private val currencyCode: String,
    private val selectCardClicked: () -> Unit,
    private val onTotalPriceChanged: () -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var addOnList = listOf(addOn)
    /**
     * Starts as the add-on's formatted total until the host sets subtotalDouble.
     */
    private var subtotal = addOn.getTotalPriceWithCurrency(currencyCode)
    /**
     * Null until salesTaxDouble is set, and while null the totals row hides its tax label and
     * amount.
     */
    private var salesTax: String? = null
    var total: String = addOn.getTotalPriceWithCurrency(currencyCode)

    // Suppresses item change notifications while the adapter is being constructed.
    var isIniting = true

    init {
        isIniting = false
    }

    /**
     * Assigned values here skip the setter, so the start-up default causes no row refresh.
     */
    var lastName: String = ""
    var email: String = ""
    var paymentCardDisplayText: String = ""
        set(value) {
            field = value
            if (!isIniting) {
                notifyItemChanged(getGuestInformationPosition())
            }
        }

    var subtotalDouble: Double? = null
        set(value) {
            field = value
            // A null subtotal, or a null result from the formatter, shows the literal text "error"
            // instead of a price.
            val subtotalString = if (field != null) QSmartModule.getPriceWithCurrency(
                currencyCode,
                field!!
            ) ?: "error" else "error"
            subtotal = subtotalString
            if (!isIniting) {
                notifyItemChanged(getSubtotalTaxTotalPosition())
            }
        }

    var salesTaxDouble: Double? = null
        set(value) {
            field = value
            salesTax = if (field == null) null else QSmartModule.getPriceWithCurrency(
                currencyCode,
                field!!
            )
            if (!isIniting) {
                notifyItemChanged(getSubtotalTaxTotalPosition())
            }
        }

    /**
     * Setting this only rewrites total; the totals row shows the new value the next time that row
     * is bound.
     */
    var totalDouble: Double = 0.0
        set(value) {
            field = value
            total = QSmartModule.getPriceWithCurrency(currencyCode, field)
        }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // Gives the card row its default prompt once the adapter is attached, because the string
        // resource needs a Context; this goes through the setter and refreshes the guest row.
        paymentCardDisplayText = recyclerView.context.getString(R.string.virtual_queue_add_a_card)
    }

    /**
     * Any view type other than the first two falls through to the guest-information layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        when (viewType) {
            VIEW_TYPE_ADD_ON -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.vq_management_checkout_add_on_item, parent, false)
                AddOnViewHolder(view)
            }
            VIEW_TYPE_SUBTOTAL_TAX_TOTAL -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.vq_management_checkout_subtotal_tax_total, parent, false)
                SubTotalTaxViewHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.vq_management_checkout_guest_information, parent, false)
                GuestInformationViewHolder(view)
            }
        }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Data is chosen by holder class rather than by view type, and the add-on index equals the
        // position because add-ons come first.
        when (holder) {
            is AddOnViewHolder -> holder.bind(addOnList[position])
            is SubTotalTaxViewHolder -> holder.bind(subtotal, salesTax, total)
            is GuestInformationViewHolder -> holder.bind(paymentCardDisplayText)
        }
    }

    /**
     * Counts each add-on plus the totals row and the guest row, so the single add-on built here
     * gives 3 rows.
     */
    override fun getItemCount(): Int = addOnList.size + 1 + 1

    private fun getSubtotalTaxTotalPosition() = addOnList.size

    private fun getGuestInformationPosition() = addOnList.size + 1

    /**
     * With one add-on, position 0 is the add-on, position 1 the totals row and position 2 the
     * guest row.
     */
    override fun getItemViewType(position: Int) =
        when {
            position < addOnList.size -> VIEW_TYPE_ADD_ON
            position == addOnList.size -> VIEW_TYPE_SUBTOTAL_TAX_TOTAL
            else -> VIEW_TYPE_GUEST_INFORMATION
        }

    inner class AddOnViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        private val name: TextView = view.findViewById(R.id.addOnTitleTv)
        private val priceText: TextView = view.findViewById(R.id.subtotalAmountTextView)

        private val purchaseCounter: TextView = view.findViewById(R.id.purchaseCounter)
        private val plus: TextView = view.findViewById(R.id.option_plus_tv)
        private val minus: TextView = view.findViewById(R.id.option_minus_tv)
        private val eachTextView: TextView = view.findViewById(R.id.eachTextView)

        fun bind(addOn: AddOn) {
            name.text = addOn.name
            priceText.text = addOn.getTotalPriceWithCurrency(currencyCode)
            eachTextView.text = addOn.getSingleItemPriceWithCurrency(currencyCode) +
                    eachTextView.resources.getString(R.string.virtual_queue_each)
            // The per-item "each" price appears only when more than one unit is chosen.
            eachTextView.visibility =
                if (addOn.currentCount == 1) View.GONE else View.VISIBLE

            setCounterStatus(eachTextView.context, addOn)

            // The click listener is set again on every bind and changes the AddOn object itself,
            // so the price helpers read the new count at once.
            plus.setOnClickListener {
                addOn.currentCount++
                purchaseCounter.text = addOn.currentCount.toString()
                setCounterStatus(eachTextView.context, addOn)
                // Redraws the totals row, which reads subtotal, salesTax and total as they stand,
                // and then lets the host recompute them.
                notifyItemChanged(getSubtotalTaxTotalPosition())
                onTotalPriceChanged()
            }

            minus.setOnClickListener {
                addOn.currentCount--
                purchaseCounter.text = addOn.currentCount.toString()
                setCounterStatus(eachTextView.context, addOn)
                notifyItemChanged(getSubtotalTaxTotalPosition())
                onTotalPriceChanged()
            }
        }

        /**
         * Sets the quantity text and prices from the item's current count, then enables or dims
         * each button against its limit.
         */
        private fun setCounterStatus(context: Context, item: AddOn) {
            purchaseCounter.text =
                context.getString(R.string.virtual_queue_addon_quantity, item.currentCount.toString())
            priceText.text = item.getTotalPriceWithCurrency(currencyCode)
            eachTextView.text = item.getSingleItemPriceWithCurrency(currencyCode) +
                    eachTextView.resources.getString(R.string.virtual_queue_each)

            // With maxCount 3, a count of 3 disables plus and sets its background alpha to 76 out
            // of 255, about 30 percent opacity.
            if (item.currentCount >= item.maxCount) {
                plus.background?.alpha = 76
                plus.isEnabled = false
            } else {
                plus.background?.alpha = 255
                plus.isEnabled = true
            }

            // The same check at the lower limit stops minus from taking the count below minCount.
            if (item.currentCount <= item.minCount) {
                minus.background?.alpha = 76
                minus.isEnabled = false
            } else {
                minus.background?.alpha = 255
                minus.isEnabled = true
            }
        }
    }

    class SubTotalTaxViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val subtotalAmountTextView: TextView = view.findViewById(R.id.subtotalAmountTextView)
        private val salesTaxAmountTextView: TextView = view.findViewById(R.id.salesTaxAmountTextView)
        private val salesTaxTextView: TextView = view.findViewById(R.id.salesTaxTextView)
        private val orderTotalAmountTextView: TextView =
            view.findViewById(R.id.orderTotalAmountTextView)

        fun bind(subtotal: String?, tax: String?, total: String) {
            subtotalAmountTextView.text = subtotal

            // A null tax hides both the label and the amount, so the row holds only subtotal and
            // total.
            if (tax == null) {
                salesTaxTextView.visibility = View.GONE
                salesTaxAmountTextView.visibility = View.GONE
            } else {
                salesTaxTextView.visibility = View.VISIBLE
                salesTaxAmountTextView.visibility = View.VISIBLE
                salesTaxAmountTextView.text = tax
            }

            orderTotalAmountTextView.text = total
        }
    }

    inner class GuestInformationViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val addACardTextView: TextView =
            view.findViewById(R.id.addACardTextView)

        /**
         * An inner holder reads the adapter's current card text and sets its click listener once,
         * when the holder is created.
         */
        init {
            addACardTextView.text = paymentCardDisplayText
            addACardTextView.setOnClickListener {
                selectCardClicked()
            }
        }

        fun bind(paymentCardDisplayText: String) {
            addACardTextView.text = paymentCardDisplayText
        }
    }

    companion object {
        const val VIEW_TYPE_ADD_ON = 1
        const val VIEW_TYPE_SUBTOTAL_TAX_TOTAL = 2
        const val VIEW_TYPE_GUEST_INFORMATION = 3
    }
}
