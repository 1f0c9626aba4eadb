/*
 * Wraps the POI library's tag helpers. Preferred tags are delegated with that library's argument
 * order, and tag views are built one per tag.
 */
package com.renvodex.android.te2.maps.util

import android.content.Context
import com.renvodex.te2.core.model.Tag
import io.te2.poi.view.CustomTagView

object TagUtil {

    fun buildPreferredTags(tags: List<Tag>?, context: Context, isParkSystemOpen: Boolean): MutableList<Tag> =
            io.te2.poi.util.TagUtil.buildPreferredTags(tags, isParkSystemOpen, context)

    /**
     * One tag view per tag, in order, each carrying its tag's label as the view tag.
     */
    fun buildTagViews(context: Context, tags: List<Tag>, isParkSystemOpen: Boolean): List<CustomTagView> =
            tags.map { tag ->
                CustomTagView(context).apply {
                    // The view takes a closed flag, so the open flag is inverted.
                    setTagContent(tag, isParkSystemClosed = !isParkSystemOpen)
                    this.tag = tag.label
                }
            }
}
