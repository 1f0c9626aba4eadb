/*
 * Binds fast-track entries to the pages of a pager that seems endless, and routes each page's
 * buttons to the callbacks given. The item count is the list size times LOOPS, and positions wrap
 * with modulo, so page n shows entry n mod size. Each bind resets visibility and enabled state
 * before choosing the buttons, because reused holders may carry the state of another kind of
 * entry.
 */
package io.te2.qsmart

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.example.qsmart.R
import com.example.qsmart.databinding.EntitlementDetailItemBinding
import io.te2.qsmart.model.EntitlementType
import io.te2.qsmart.view.FastTrackType
import io.te2.qsmart.view.FastTrackView
import java.text.DateFormat

/**
 * The pages of the entitlement pager. The list repeats [LOOPS] times so the pager can move both ways
 * without an end. An active entitlement offers activate and leave, the active session reserve and
 * transfer.
 */
class EntitlementDetailAdapter(
    private val clickListener: (FastTrackView) -> Unit,
    private val secondaryClickListener: (FastTrackView) -> Unit,
    private val leaveFastTrackClicked: (FastTrackView) -> Unit,
    private val transferEntitlementClicked: (FastTrackView) -> Unit,
    private val onNextPageClicked: () -> Unit,
    private val onPreviousPageClicked: () -> Unit
) : RecyclerView.Adapter<EntitlementDetailAdapter.ViewHolder>() {

    /**
     * A copy, so later changes to the caller's list don't reach the pager before the next setData.
     */
    private var list = listOf<FastTrackView>()

    fun setData(list: List<FastTrackView>) {
        this.list = list.toList()
        // Rebinds everything, because the whole list is replaced.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(EntitlementDetailItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Example: with 3 entries, position 7 shows entry 1. With an empty list the count is 0, so
        // this is not called.
        holder.bind(list[position % list.size])
    }

    /**
     * Example: 3 entries give 30000 pages, so a pager started near the middle can move far either
     * way.
     */
    override fun getItemCount(): Int = list.size * LOOPS

    inner class ViewHolder(private val binding: EntitlementDetailItemBinding) : RecyclerView.ViewHolder(binding.root) {

        fun bind(item: FastTrackView) {
            val context = binding.root.context
            binding.entitlementIcon.setImageResource(item.icon)
            binding.entitlementTitle.text = item.title
            binding.descriptionContTv.text = item.description.orEmpty()
            // Medium-style dates in the device's default locale.
            val format = DateFormat.getDateInstance(DateFormat.MEDIUM)
            // A missing start or end time is left out, and with neither the field is empty.
            binding.dateVaildDescTv.text = listOfNotNull(item.startTime, item.endTime).joinToString(" - ") { format.format(it) }
            // The arrows use INVISIBLE rather than GONE, so the layout keeps their space when
            // there is only one entry.
            val scrolls = list.size > 1
            binding.entitlementDetailNextSelector.visibility = if (scrolls) View.VISIBLE else View.INVISIBLE
            binding.entitlementDetailPreviousSelector.visibility = if (scrolls) View.VISIBLE else View.INVISIBLE
            binding.entitlementDetailNextSelector.setOnClickListener { onNextPageClicked() }
            binding.entitlementDetailPreviousSelector.setOnClickListener { onPreviousPageClicked() }

            // Reset first, because a recycled holder may still be hidden or disabled from the
            // entry it showed before.
            binding.layoutCta.visibility = View.VISIBLE
            binding.optionalCta.visibility = View.VISIBLE
            binding.entitlementCta.isEnabled = true
            when {
                // The session type is tested before the status, so a session always shows reserve
                // and transfer, whatever its status.
                item.type == FastTrackType.VIRTUAL_QUEUEING_SESSION -> {
                    binding.vqManagementCtaCenterText.text = context.getString(
                        if (item.blocked) R.string.home_virtual_queue_reserve_now
                        else R.string.entitlement_detail_cta_reserve_virtual_queue_system_closed
                    )
                    // The button is enabled only when blocked is true, the same case that shows
                    // the reserve-now text. Otherwise the system-closed text shows on a disabled
                    // button.
                    binding.entitlementCta.isEnabled = item.blocked
                    binding.entitlementCta.setOnClickListener { secondaryClickListener(item) }
                    binding.optionalCta.text = context.getString(R.string.virtual_queue_transfer_now_cta)
                    binding.optionalCta.setOnClickListener { transferEntitlementClicked(item) }
                }
                item.status == EntitlementType.ACTIVE -> {
                    binding.vqManagementCtaCenterText.text = context.getString(R.string.vq_entitlement_activate_cta)
                    binding.entitlementCta.setOnClickListener { clickListener(item) }
                    binding.optionalCta.text = context.getString(R.string.vq_entitlement_leave_cta)
                    binding.optionalCta.setOnClickListener { leaveFastTrackClicked(item) }
                }
                else -> {
                    // All other entries show no buttons. Their earlier listeners stay attached,
                    // but the layout is gone.
                    binding.layoutCta.visibility = View.GONE
                }
            }
        }
    }

    private companion object {
        const val LOOPS = 10000
    }
}
