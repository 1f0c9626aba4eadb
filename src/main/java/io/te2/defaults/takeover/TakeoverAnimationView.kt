/*
 * Draws a band of colour with sprites on top and animates that band vertically over a fixed
 * duration. startAnimation reads a Builder and creates one sprite slot per requested sprite. It
 * starts a Glide load for each slot into a SpriteTarget, then schedules a linear 0-to-1
 * ValueAnimator whose end resolves the returned Task. The band's position is an offset in pixels.
 * onSizeChanged derives the height and half height and first places the band at an offset equal to
 * the full height. setGradientOffset then moves the gradient and the sprites' movement bounds
 * together, and isFalling, set from the Builder, picks the rising or falling geometry in both
 * places.
 */
package io.te2.defaults.takeover

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator

import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.renvodex.te2.core.glide.GlideApp
import com.renvodex.te2.core.util.ImageUtils

class TakeoverAnimationView @JvmOverloads constructor(context: Context, attrs: AttributeSet) : View(context, attrs) {

    /**
     * Created only when the block posted by startRisingAnimation runs, so it is null until then.
     */
    internal var mScrollAnimator: ValueAnimator? = null

    private var mSprites: Array<Sprite?>? = null
    private var mGradientRect = Rect()
    private var mGradientPaint = Paint()
    /**
     * Band area handed to every sprite through setMovementBounds; unlike mGradientRect, it is
     * never stretched to an edge of the view.
     */
    private var mMovementBoundsRect = Rect()

    private var mWidth: Int = 0
    private var mHeight: Int = 0
    /**
     * Height of the band, recomputed on each size change with integer division, so a height of
     * 1001 gives 500.
     */
    internal var mHalfHeight: Int = 0

    private var mNumberOfSprites: Int = 0

    private var mColor: Int = 0

    internal var isFalling = false

    internal var calledFinished: Boolean = false

    /**
     * The gradient is drawn first and the sprites after it, so sprites paint over the band; null
     * slots are skipped.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawRect(mGradientRect, mGradientPaint)
        mSprites?.forEach { it?.draw(canvas) }
    }

    /**
     * The returned Task completes with Unit when the animator ends or is cancelled and never
     * fails; each call replaces the sprite array.
     */
    fun startAnimation(builder: Builder): Task<Unit> {
        visibility = View.VISIBLE
        val listener = TaskCompletionSource<Unit>()
        mNumberOfSprites = builder.numberOfSprites
        mColor = builder.takeoverBackgroundColor
        isFalling = builder.animationDirectionIsFalling
        mGradientPaint = Paint()
        mGradientPaint.color = mColor
        mSprites = arrayOfNulls(mNumberOfSprites)
        // Local copy of the array reference, so every SpriteTarget from this call gets this call's
        // array even if a later call replaces mSprites.
        val result = mSprites
        (0 until mNumberOfSprites).forEach {
            // One Glide request per slot, all for the same sprite URL; each target receives the
            // shared array and its own index.
            GlideApp.with(this)
                .load(ImageUtils.getFullThumborURL(builder.spriteURL, 88, 66))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(SpriteTarget(result!!, it, this, builder))
        }
        // Started right after the loads are queued, without waiting for any of them to finish.
        startRisingAnimation(builder.animationDurationMillis, listener)
        return listener.task
    }

    /**
     * Only sets the calledFinished flag; this method itself does not stop mScrollAnimator.
     */
    fun cancelAnimation() {
        calledFinished = true
    }

    private fun startRisingAnimation(durationInMilli: Int,
                                     listener: TaskCompletionSource<Unit>) {
        // Posted to the UI thread's queue, so the size fields are read when the block runs rather
        // than at call time.
        this.post {
            // For example, a height of 1000 gives 1000 + 500 = 1500, which is handed to
            // RisingUpdateListener as its starting offset.
            val startingOffset = mHeight + mHalfHeight
            mScrollAnimator = ValueAnimator.ofFloat(0f, 1f)
            mScrollAnimator!!.duration = durationInMilli.toLong()
            mScrollAnimator!!.interpolator = LinearInterpolator()
            mScrollAnimator!!.addUpdateListener(RisingUpdateListener(this, startingOffset))
            mScrollAnimator!!.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}

                override fun onAnimationEnd(animation: Animator) {
                    // trySetResult is needed because a cancelled animator reports both cancel and
                    // end; the first call sets the result and later calls are ignored.
                    listener.trySetResult(Unit)
                }

                override fun onAnimationCancel(animation: Animator) {
                    listener.trySetResult(Unit)
                }

                override fun onAnimationRepeat(animation: Animator) {}

            })
            this.mScrollAnimator!!.start()
        }
    }

    /**
     * isFalling must already hold the Builder's value when the view is sized, otherwise the rising
     * geometry is used.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (!isFalling) {
            setRisingSizeChange(w, h, oldw, oldh)
        } else {
            setFallingSizeChange(w, h, oldw, oldh)
        }
    }

    private fun setRisingSizeChange(w: Int, h: Int, oldw: Int, oldh: Int) {
        mWidth = w
        mHeight = h
        mHalfHeight = mHeight / 2

        val gradient = LinearGradient(0f, 0f, 0f, mHalfHeight.toFloat(), 0x00000000, -0x1000000, Shader.TileMode.CLAMP)
        mGradientPaint.shader = gradient
        mGradientRect = Rect(0, 0, mWidth, mHalfHeight)
        mMovementBoundsRect = Rect(0, 0, mWidth, mHalfHeight)
        // Places the band at offset = full height, just below the view: a height of 1000 gives top
        // 1000 and bottom 1500. This also replaces the shader set above.
        setGradientOffset(mHalfHeight * 2)
    }

    internal fun setGradientOffset(offsetInPixels: Int) {
        if (!isFalling) {
            setRisingGradientOffset(offsetInPixels)
        } else {
            setFallingGradientOffset(offsetInPixels)
        }
    }

    /**
     * The band spans offset to offset + half height. With height 1000 and offset 200, it runs from
     * 200 to 700 while the drawn rect runs from 200 to max(700, 1000) = 1000.
     */
    private fun setRisingGradientOffset(offsetInPixels: Int) {
        val left = 0
        val right = mWidth
        val top = offsetInPixels
        val bottom = offsetInPixels + mHalfHeight

        mGradientRect.left = left
        mMovementBoundsRect.left = left
        mGradientRect.top = top
        mMovementBoundsRect.top = top
        mGradientRect.right = right
        mMovementBoundsRect.right = right
        // we need the largest so when drawRect is called, it fills the screen
        mGradientRect.bottom = Math.max(bottom, mHeight)
        mMovementBoundsRect.bottom = bottom

        // Transparent at the band's top and the takeover colour at its bottom; CLAMP keeps that
        // colour below the band, which fills the stretched rect.
        val gradient = LinearGradient(0f, offsetInPixels.toFloat(), 0f, bottom.toFloat(),
                0x00000000, mColor, Shader.TileMode.CLAMP)
        mGradientPaint.shader = gradient
        mSprites?.forEach {
            it?.setMovementBounds(mMovementBoundsRect)
        }
        invalidate()
    }

    /**
     * Mirrors the rising case, measured from the bottom. With height 1000, offset 1000 gives
     * bottom 0 and top -500, above the view, while offset 0 puts the band at the bottom.
     * mGradientRect keeps the full-view rect from setFallingSizeChange.
     */
    private fun setFallingGradientOffset(offsetInPixels: Int) {
        val bottom = mHeight - offsetInPixels
        val right = mWidth
        val top = bottom - mHalfHeight
        mMovementBoundsRect.left = 0
        mMovementBoundsRect.top = top
        mMovementBoundsRect.right = right
        mMovementBoundsRect.bottom = bottom

        // Colour at the band's top fading to transparent; CLAMP paints everything above the band
        // in the colour and leaves everything below it clear.
        val gradient = LinearGradient(0f, top.toFloat(), 0f, bottom.toFloat(), mColor, 0x0, Shader.TileMode.CLAMP)
        mGradientPaint.shader = gradient
        mSprites?.forEach {
            it?.setMovementBounds(mMovementBoundsRect)
        }
        invalidate()
    }

    private fun setFallingSizeChange(w: Int, h: Int, oldw: Int, oldh: Int) {
        mWidth = w
        mHeight = h
        mHalfHeight = mHeight / 2
        val gradient = LinearGradient(0f, 0f, 0f, mHalfHeight.toFloat(),
                intArrayOf(mColor, 0x00000000), null, Shader.TileMode.CLAMP)
        mGradientPaint.shader = gradient
        // Covers the whole view; the clamped falling gradient alone decides which part shows
        // colour.
        mGradientRect = Rect(0, 0, mWidth, mHeight)
        mMovementBoundsRect = Rect(0, 0, mWidth, mHalfHeight)
        val offsetInPixels = mHalfHeight * 2
        setGradientOffset(offsetInPixels)
    }

    /**
     * Plain holder of the settings read by startAnimation and passed on to each SpriteTarget; the
     * fields default to zero, false and an empty URL.
     */
    class Builder(
        internal var numberOfSprites: Int = 0,
        internal var spriteMinSize: Int = 0,
        internal var spriteMaxSize: Int = 0,
        internal var spriteMinSpeed: Int = 0,
        internal var spriteMaxSpeed: Int = 0,
        internal var animationDurationMillis: Int = 0,
        internal var animationDirectionIsFalling: Boolean = false,
        internal var takeoverBackgroundColor: Int = 0,
        internal var spriteURL: String = ""
    )
}
