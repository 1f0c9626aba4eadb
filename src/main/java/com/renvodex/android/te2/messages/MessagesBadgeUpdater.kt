/*
 * Fetches the current venue's messages and counts those that SharedPrefsUtils does not mark as
 * read. It then swaps the menu item's icon for a layered drawable carrying a count badge. Each
 * call starts a new fetch and replaces the icon when the fetch succeeds.
 */
package com.renvodex.android.te2.messages

import android.app.Activity
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.view.MenuItem
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import com.renvodex.android.te2.messages.dataprovider.MessagesDataProvider
import com.renvodex.android.te2.messages.util.SharedPrefsUtils

/**
 * Shows on the Messages menu item the number of the current venue's messages not read yet: the
 * item's icon becomes the given drawable with the count drawn over its top-right corner, or the
 * plain drawable when every message has been read.
 */
class MessagesBadgeUpdater(
    private val activity: Activity,
    private val messagesDataProvider: MessagesDataProvider,
    @DrawableRes private val badgeDrawableRes: Int
) {

    fun updateMenuItemBadge(menuItem: MenuItem) {
        // The listener is tied to the activity, so Play services drops it when the activity stops;
        // a failed fetch leaves the icon as it was.
        messagesDataProvider.getMessagesForCurrentVenue().addOnSuccessListener(activity) { messages ->
            val unread = messages.orEmpty().count { !SharedPrefsUtils.isMessageRead(activity, it) }
            // mutate gives this icon its own state, so changing its alpha does not affect other
            // drawables loaded from the same resource. A missing resource leaves the icon
            // unchanged.
            val icon = ContextCompat.getDrawable(activity, badgeDrawableRes)?.mutate() ?: return@addOnSuccessListener
            // The alpha set on the old icon (hidden or shown) carries over to the new one.
            val alpha = menuItem.icon?.alpha ?: 255
            // Both layers fill the same bounds, so the count drawable paints over the icon.
            menuItem.icon = if (unread > 0) LayerDrawable(arrayOf(icon, CountDrawable(unread))) else icon
            menuItem.icon?.alpha = alpha
        }
    }

    /**
     * A red dot in the top-right quarter of the bounds with the count in white.
     */
    private class CountDrawable(count: Int) : Drawable() {
        /**
         * Counts above 99 show as 99+, so a count of 150 reads 99+.
         */
        private val text = if (count > 99) "99+" else count.toString()
        private val dotPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.RED }
        private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE
            textAlign = Paint.Align.CENTER
        }

        override fun draw(canvas: Canvas) {
            // For bounds 48 px wide the radius is 12, with the centre 12 px in from the right and
            // the top, so the dot fills the top-right corner.
            val radius = bounds.width() / 4f
            val cx = bounds.right - radius
            val cy = bounds.top + radius
            canvas.drawCircle(cx, cy, radius, dotPaint)
            textPaint.textSize = radius * 1.4f
            // Shifting the baseline by half of ascent plus descent centres the text vertically on
            // the dot.
            canvas.drawText(text, cx, cy - (textPaint.descent() + textPaint.ascent()) / 2, textPaint)
        }

        override fun setAlpha(alpha: Int) {
            dotPaint.alpha = alpha
            textPaint.alpha = alpha
        }

        override fun setColorFilter(colorFilter: ColorFilter?) {
            // The badge keeps its own colours when the menu tints its icons.
        }

        override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
    }
}
