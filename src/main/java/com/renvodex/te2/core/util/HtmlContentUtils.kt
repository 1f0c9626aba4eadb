/*
 * Parses HTML into styled text; legacy mode separates block elements with blank lines.
 */
package com.renvodex.te2.core.util

import android.text.Html
import android.text.Spanned

object HtmlContentUtils {
    /**
     * The styled text of an HTML fragment; an empty text for null.
     */
    @JvmStatic
    fun fromHtml(html: String?): Spanned = Html.fromHtml(html.orEmpty(), Html.FROM_HTML_MODE_LEGACY)
}
