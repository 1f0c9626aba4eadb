/*
 * Lets a ListAdapter of bundle detail sections match rows by their stable id and then compare them
 * with data class equality, so only sections whose values changed are rebound.
 */
package te2.io.commerce.foodandbeverage.adapter

import androidx.recyclerview.widget.DiffUtil
import te2.io.commerce.foodandbeverage.model.BundleDetailScreenSection

/**
 * Sections are the same row when their ids match; data sections compare by content.
 */
class BundleDetailScreenSectionDiffCallback : DiffUtil.ItemCallback<BundleDetailScreenSection>() {
    override fun areItemsTheSame(oldItem: BundleDetailScreenSection, newItem: BundleDetailScreenSection): Boolean =
        oldItem.id == newItem.id

    override fun areContentsTheSame(oldItem: BundleDetailScreenSection, newItem: BundleDetailScreenSection): Boolean =
        oldItem == newItem
}
