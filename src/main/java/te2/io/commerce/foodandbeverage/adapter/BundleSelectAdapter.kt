/*
 * Lists the products a bundle slot can hold, each with a check mark. Exactly one stays selected
 * because the selected flag is written on the shared product objects themselves. The caller's list
 * is changed in place, and the caller learns of it through onSelected after the list redraws.
 */
package te2.io.commerce.foodandbeverage.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import te2.io.commerce.R
import te2.io.commerce.foodandbeverage.model.CreateOrderProductData

/**
 * The products a bundle slot can hold; one is chosen (selected) at a time.
 */
class BundleSelectAdapter(
    private val products: List<CreateOrderProductData>,
    private val onSelected: () -> Unit
) : RecyclerView.Adapter<CustomizeItemAdapter.ItemViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomizeItemAdapter.ItemViewHolder =
        CustomizeItemAdapter.ItemViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.customize_item_layout, parent, false))

    override fun getItemCount(): Int = products.size

    override fun onBindViewHolder(holder: CustomizeItemAdapter.ItemViewHolder, position: Int) {
        val product = products[position]
        holder.item.text = product.title
        // A price of exactly 0.0 shows no price text instead of a zero amount.
        holder.price.text = if (product.price == 0.0) "" else product.displayPrice
        holder.checked.setOnCheckedChangeListener(null)
        holder.checked.isChecked = product.selected
        // Selection is decided by identity and clears every other product: with three products,
        // tapping the second leaves only the second selected, and the whole list is redrawn to
        // match.
        val select = {
            products.forEach { it.selected = it === product }
            notifyDataSetChanged()
            onSelected()
        }
        holder.layout.setOnClickListener { select() }
        holder.checked.setOnClickListener { select() }
    }
}
