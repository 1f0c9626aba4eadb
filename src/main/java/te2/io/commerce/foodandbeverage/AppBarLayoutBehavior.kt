/*
 * Replaces the default app bar behaviour with one whose drag callback always refuses, so dragging
 * never moves the app bar.
 */
package te2.io.commerce.foodandbeverage

import com.google.android.material.appbar.AppBarLayout

/**
 * An app bar that cannot be dragged open: used when the item has no image to show in it.
 */
class AppBarLayoutBehavior : AppBarLayout.Behavior() {
    init {
        setDragCallback(object : AppBarLayout.Behavior.DragCallback() {
            override fun canDrag(appBarLayout: AppBarLayout): Boolean = false
        })
    }
}
