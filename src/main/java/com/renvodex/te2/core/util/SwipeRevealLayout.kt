/*
 * A FrameLayout that moves its last child sideways with ViewDragHelper, between 0 and minus the
 * first child's width. Touch goes to the helper, while a release or open and close settle the row
 * by animation. onLayout keeps the offset across relayouts.
 */
package com.renvodex.te2.core.util

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import androidx.core.view.ViewCompat
import androidx.customview.widget.ViewDragHelper

/**
 * A row whose main view (the last child) slides left to reveal the view behind it (the first
 * child) at its right edge. dragLock stops the sliding.
 */
class SwipeRevealLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    private var dragLocked = false
    /**
     * With fewer than two children both views are null, so the row never moves.
     */
    private val mainView: View? get() = if (childCount > 1) getChildAt(childCount - 1) else null
    private val secondaryView: View? get() = if (childCount > 1) getChildAt(0) else null

    val isOpen: Boolean get() = (mainView?.left ?: 0) < 0

    private val dragHelper = ViewDragHelper.create(this, 1f, object : ViewDragHelper.Callback() {
        override fun tryCaptureView(child: View, pointerId: Int): Boolean = !dragLocked && child === mainView

        override fun clampViewPositionHorizontal(child: View, left: Int, dx: Int): Int =
            left.coerceIn(-revealWidth(), 0)

        override fun getViewHorizontalDragRange(child: View): Int = revealWidth()

        override fun onViewReleased(releasedChild: View, xvel: Float, yvel: Float) {
            // Opens when released past halfway, which is -60 for a 120 px back view, or with any
            // leftward speed; otherwise it closes.
            val open = releasedChild.left < -revealWidth() / 2 || xvel < 0
            settle(if (open) -revealWidth() else 0)
        }
    })

    private fun revealWidth(): Int = secondaryView?.width ?: 0

    private fun settle(left: Int) {
        val main = mainView ?: return
        // smoothSlideViewTo only starts the slide; computeScroll keeps stepping it until
        // continueSettling returns false.
        if (dragHelper.smoothSlideViewTo(main, left, main.top)) ViewCompat.postInvalidateOnAnimation(this)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        // Read before super, which puts children back at their laid-out positions and would
        // otherwise close an open row.
        val mainLeft = mainView?.left ?: 0
        super.onLayout(changed, left, top, right, bottom)
        secondaryView?.let { it.layout(width - it.measuredWidth, it.top, width, it.top + it.measuredHeight) }
        mainView?.offsetLeftAndRight(mainLeft)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean = dragHelper.shouldInterceptTouchEvent(ev)

    override fun onTouchEvent(event: MotionEvent): Boolean {
        dragHelper.processTouchEvent(event)
        // Returning true keeps the rest of the gesture coming to this view.
        return true
    }

    override fun computeScroll() {
        if (dragHelper.continueSettling(true)) ViewCompat.postInvalidateOnAnimation(this)
    }

    fun open(animation: Boolean) = moveTo(-revealWidth(), animation)

    fun close(animation: Boolean) = moveTo(0, animation)

    private fun moveTo(left: Int, animation: Boolean) {
        val main = mainView ?: return
        // Without animation, the view jumps by its distance from the target.
        if (animation) settle(left) else main.offsetLeftAndRight(left - main.left)
    }

    fun dragLock(lock: Boolean) {
        // Only blocks capture by touch; open and close still move the row.
        dragLocked = lock
    }
}
