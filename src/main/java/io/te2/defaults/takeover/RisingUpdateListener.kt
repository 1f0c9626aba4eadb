/*
 * Drives the takeover band's vertical position from the animator's fraction, and stops the
 * animation early once the view reports it is finished.
 */
package io.te2.defaults.takeover

import android.animation.ValueAnimator

/**
 * Moves the band of TakeoverAnimationView across the view as the animation runs: from just off
 * the bottom edge (offset = height) by [startingOffset] pixels, so that at the end the band has
 * left the view at the top. Cancels the animation once the view was told to finish.
 */
internal class RisingUpdateListener(
    private val view: TakeoverAnimationView,
    private val startingOffset: Int
) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animation: ValueAnimator) {
        if (view.calledFinished) {
            animation.cancel()
            return
        }
        // The cast needs a float animator; any other value type throws here.
        val fraction = animation.animatedValue as Float
        // With startingOffset 1000 and mHalfHeight 100, fraction 0 gives 900, 0.5 gives 400 and 1
        // gives -100.
        val offset = startingOffset - view.mHalfHeight - (fraction * startingOffset).toInt()
        view.setGradientOffset(offset)
    }
}
