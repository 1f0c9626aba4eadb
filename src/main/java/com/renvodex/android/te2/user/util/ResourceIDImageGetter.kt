/*
 * Looks up the img source as a full resource name and returns its drawable, bounded to its
 * intrinsic width and height.
 */
package com.renvodex.android.te2.user.util

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.Html
import androidx.core.content.ContextCompat

/**
 * Loads an img tag's source, a full resource name such as "pkg:drawable/name", as a drawable of the text's size.
 */
class ResourceIDImageGetter(private val context: Context) : Html.ImageGetter {

    override fun getDrawable(source: String): Drawable? {
        val id = context.resources.getIdentifier(source, null, null)
        // getIdentifier returns 0 for a name it cannot find, and null is returned instead of a
        // drawable.
        if (id == 0) return null
        return ContextCompat.getDrawable(context, id)?.apply { setBounds(0, 0, intrinsicWidth, intrinsicHeight) }
    }
}
