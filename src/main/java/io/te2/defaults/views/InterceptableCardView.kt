/*
 * A card view that consumes every touch reaching its own onTouchEvent.
 */
package io.te2.defaults.views

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.cardview.widget.CardView

/**
 * A card that keeps the touches landing on it: a touch that none of its children takes stops here
 * instead of reaching the views behind the card (the sign-in prompt's overlay, which dismisses the
 * prompt, and the screen under it).
 */
class InterceptableCardView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : CardView(context, attrs, defStyleAttr) {

    /**
     * Returning true for every event, ACTION_DOWN included, makes the card the target of the whole
     * gesture, so views beneath it never receive that gesture. No click is performed, hence the
     * suppression.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean = true
}
