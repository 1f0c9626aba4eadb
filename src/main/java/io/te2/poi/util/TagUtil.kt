/*
 * Filters and orders POI tags for display.
 */
package io.te2.poi.util

import android.content.Context
import com.renvodex.te2.core.model.Tag
import io.te2.poi.R

object TagUtil {

    /**
     * The tags to show, in display order: visible ones only, and while the park's queueing system
     * is closed no virtual-queue wait time.
     */
    fun buildPreferredTags(tags: List<Tag>?, isParkSystemOpen: Boolean = true, context: Context? = null): MutableList<Tag> {
        // Without a context this label is null. While the system is closed, a tag with a null
        // label then matches it and is dropped. With isParkSystemOpen true, every visible tag is
        // kept whatever its label.
        val virtualQueueLabel = context?.getString(R.string.virtual_queue_wait_time_label)
        return tags.orEmpty()
                .filter { it.uiVisible && (isParkSystemOpen || it.label != virtualQueueLabel) }
                .sortedBy { it.displayOrder }
                .toMutableList()
    }
}
