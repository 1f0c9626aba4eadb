/*
 * Turns a text into a SpannableString in which chosen substrings run their own callback when
 * tapped and are drawn in one colour.
 */
package com.renvodex.te2.core.util

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import androidx.core.content.ContextCompat

/**
 * A part of a text that runs onClick when tapped.
 */
class SpannableText(val text: String, val onClick: () -> Unit)

/**
 * Makes each SpannableText found in text clickable, in the given colour.
 */
fun setClickableSpans(text: String, context: Context, colorRes: Int, spannableTexts: List<SpannableText>): SpannableString {
    val spannable = SpannableString(text)
    val color = ContextCompat.getColor(context, colorRes)
    for (spannableText in spannableTexts) {
        // Only the first occurrence is linked. A missing substring is skipped, and so is an empty
        // one, since indexOf would return 0 for it.
        val start = text.indexOf(spannableText.text)
        if (start < 0 || spannableText.text.isEmpty()) continue
        spannable.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) = spannableText.onClick()

            override fun updateDrawState(ds: TextPaint) {
                // super applies the link's underline and default style, and the colour is then
                // overridden.
                super.updateDrawState(ds)
                ds.color = color
            }
        }, start, start + spannableText.text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
    return spannable
}
