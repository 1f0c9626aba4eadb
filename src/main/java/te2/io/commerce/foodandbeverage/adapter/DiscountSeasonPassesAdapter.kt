/*
 * Shows the guest's season passes as a single-choice radio list. The chosen pass is kept in
 * selected, which setData leaves unchanged and clearItemSelection clears. Each tap stores the
 * pass, redraws every row so that only its radio button stays on, and then reports the pass to
 * onSeasonPassSelected.
 */
package te2.io.commerce.foodandbeverage.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.renvodex.te2.core.model.seasonpasses.SeasonPassBridge
import te2.io.commerce.R

/**
 * The guest's season passes, one of which can be chosen to look up its discounts.
 */
class DiscountSeasonPassesAdapter(
    private val context: Context,
    private val onSeasonPassSelected: (SeasonPassBridge) -> Unit
) : RecyclerView.Adapter<DiscountSeasonPassesAdapter.SeasonPassViewHolder>() {

    private var seasonPasses: List<SeasonPassBridge> = emptyList()
    /**
     * Null means no pass is chosen, so every radio button is off.
     */
    private var selected: SeasonPassBridge? = null

    fun setData(seasonPasses: List<SeasonPassBridge>) {
        this.seasonPasses = seasonPasses
        notifyDataSetChanged()
    }

    fun clearItemSelection() {
        selected = null
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SeasonPassViewHolder =
        SeasonPassViewHolder(LayoutInflater.from(context).inflate(R.layout.line_item, parent, false))

    override fun getItemCount(): Int = seasonPasses.size

    override fun onBindViewHolder(holder: SeasonPassViewHolder, position: Int) {
        val seasonPass = seasonPasses[position]
        // Falls back to the barcode number when the pass has no description.
        holder.description.text = seasonPass.passDescription ?: seasonPass.barcodeNumber
        // This uses SeasonPassBridge's equals, so whether a pass from a new setData list still
        // shows as checked depends on that equality.
        holder.radioButton.isChecked = seasonPass == selected
        // The row and its radio button share one listener, so tapping either one selects the pass.
        val select = View.OnClickListener {
            selected = seasonPass
            notifyDataSetChanged()
            onSeasonPassSelected(seasonPass)
        }
        holder.itemView.setOnClickListener(select)
        holder.radioButton.setOnClickListener(select)
    }

    class SeasonPassViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val radioButton: RadioButton = itemView.findViewById(R.id.discounts_season_pass_radio_button)
        val description: TextView = itemView.findViewById(R.id.discounts_season_pass_description)
    }
}
