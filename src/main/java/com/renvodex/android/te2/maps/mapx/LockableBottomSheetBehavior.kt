/*
 * Wraps BottomSheetBehavior so that one flag gates the three ways a user can drag the sheet. State
 * changes made from code still go through.
 */
package com.renvodex.android.te2.maps.mapx

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior

/**
 * A bottom sheet behaviour whose dragging can be switched off: while isSwipeEnabled is false the
 * sheet ignores touches and nested scrolls and stays where the code puts it.
 */
class LockableBottomSheetBehavior<V : View> @JvmOverloads constructor(context: Context? = null, attrs: AttributeSet? = null) :
        BottomSheetBehavior<V>(context!!, attrs) {

    /**
     * Read on every touch, so changing it takes effect at once.
     */
    var isSwipeEnabled = true

    /**
     * When locked, false is returned without asking super, so touches never start a drag.
     */
    override fun onInterceptTouchEvent(parent: CoordinatorLayout, child: V, event: MotionEvent): Boolean =
            isSwipeEnabled && super.onInterceptTouchEvent(parent, child, event)

    override fun onTouchEvent(parent: CoordinatorLayout, child: V, event: MotionEvent): Boolean =
            isSwipeEnabled && super.onTouchEvent(parent, child, event)

    /**
     * Declining the nested scroll stops scrolling content from moving the sheet.
     */
    override fun onStartNestedScroll(coordinatorLayout: CoordinatorLayout, child: V, directTargetChild: View,
                                     target: View, axes: Int, type: Int): Boolean =
            isSwipeEnabled && super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, axes, type)
}
