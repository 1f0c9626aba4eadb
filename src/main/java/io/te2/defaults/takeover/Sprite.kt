/*
 * Keeps one sprite's position and velocity. setMovementBounds must first be called with non-empty
 * bounds, or draw paints nothing. After that, each draw advances the sprite, bounces it off the
 * edges and paints it.
 */
package io.te2.defaults.takeover

import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import java.util.Random

/**
 * One takeover image drifting inside the band of TakeoverAnimationView: it moves by its speed (in
 * pixels per frame) on every draw and bounces off the edges of its movement bounds.
 */
internal class Sprite(private val drawable: Drawable, private val size: Int, speed: Int) {

    private val random = Random()
    private val bounds = Rect()
    private var x = 0f
    private var y = 0f
    private var placed = false
    /**
     * Each axis gets a random sign, and speed sets the distance moved per frame.
     */
    private var dx = speed * (if (random.nextBoolean()) 1f else -1f)
    private var dy = speed * (if (random.nextBoolean()) 1f else -1f)

    /**
     * The first non-empty bounds place the sprite at a random point in them; later bounds move the
     * sprite along with the band.
     */
    fun setMovementBounds(rect: Rect) {
        if (!placed && rect.width() > 0 && rect.height() > 0) {
            // max(1, …) keeps nextInt's bound positive when the bounds are narrower than the
            // sprite: width 50 and size 80 give nextInt(1) = 0, so x = left.
            x = rect.left + random.nextInt(Math.max(1, rect.width() - size)).toFloat()
            y = rect.top + random.nextInt(Math.max(1, rect.height() - size)).toFloat()
            placed = true
        } else if (placed) {
            // Shifts y by as much as the top edge moved, keeping the sprite in the same place
            // relative to the band.
            y += rect.top - bounds.top
        }
        bounds.set(rect)
    }

    fun draw(canvas: Canvas) {
        if (!placed) return
        x += dx
        y += dy
        if (x < bounds.left || x + size > bounds.right) dx = -dx
        if (y < bounds.top || y + size > bounds.bottom) dy = -dy
        // The max keeps the range non-empty when the bounds are smaller than the sprite, since
        // coerceIn throws on an empty range.
        x = x.coerceIn(bounds.left.toFloat(), Math.max(bounds.left, bounds.right - size).toFloat())
        y = y.coerceIn(bounds.top.toFloat(), Math.max(bounds.top, bounds.bottom - size).toFloat())
        drawable.setBounds(x.toInt(), y.toInt(), x.toInt() + size, y.toInt() + size)
        drawable.draw(canvas)
    }
}
