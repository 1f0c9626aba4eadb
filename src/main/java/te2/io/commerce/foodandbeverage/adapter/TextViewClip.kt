/*
 * Gives a text view a long-press tooltip with its full text only while its last line is
 * ellipsized, and removes the tooltip otherwise.
 */
package te2.io.commerce.foodandbeverage.adapter

import android.widget.TextView
import androidx.appcompat.widget.TooltipCompat

/**
 * When the text view's text is cut off (ellipsized), a long press shows it in full.
 */
fun bindTextViewForClipText(textView: TextView, fullText: String?) {
    // Before the view has a layout, nothing changes, so call this again once the text has been
    // laid out.
    val layout = textView.layout ?: return
    // Only the last line is checked for ellipsis, and zero lines count as not clipped.
    val clipped = layout.lineCount > 0 && layout.getEllipsisCount(layout.lineCount - 1) > 0
    TooltipCompat.setTooltipText(textView, if (clipped) fullText ?: textView.text else null)
}
