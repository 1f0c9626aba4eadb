/*
 * Glide target for one sprite image. On load it builds a Sprite whose size and speed come from the
 * builder's ranges, stores it at its index in the shared array and redraws the view. On clear it
 * empties that slot.
 */
package io.te2.defaults.takeover

import android.graphics.drawable.Drawable
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import java.util.Random

/**
 * Receives one sprite image and puts a Sprite of a random size and speed, within the builder's
 * ranges, into its slot of the view's sprite array.
 */
internal class SpriteTarget(
    private val sprites: Array<Sprite?>,
    private val index: Int,
    private val view: TakeoverAnimationView,
    private val builder: TakeoverAnimationView.Builder
) : CustomTarget<Drawable>() {

    private val random = Random()

    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
        val size = between(builder.spriteMinSize, builder.spriteMaxSize)
        val speed = between(builder.spriteMinSpeed, builder.spriteMaxSpeed)
        sprites[index] = Sprite(resource, size, speed)
        view.invalidate()
    }

    override fun onLoadCleared(placeholder: Drawable?) {
        // Empties the slot, so the array keeps no drawable that Glide has cleared.
        sprites[index] = null
    }

    /**
     * The range is inclusive: min 20 and max 40 give 20 to 40. A max at or below min always gives
     * min.
     */
    private fun between(min: Int, max: Int): Int = if (max > min) min + random.nextInt(max - min + 1) else min
}
