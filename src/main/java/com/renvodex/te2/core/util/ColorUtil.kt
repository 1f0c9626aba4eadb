/*
 * Darkens a colour by scaling its HSV value.
 */
package com.renvodex.te2.core.util

import android.graphics.Color

object ColorUtil {

    /**
     * The status bar colour for a toolbar colour: the same hue, 20% darker.
     */
    @JvmStatic
    fun getStatusBarColor(color: Int): Int {
        val hsv = FloatArray(3)
        Color.colorToHSV(color, hsv)
        // For example, a value of 0.5 becomes 0.4, while hue, saturation and alpha keep theirs.
        hsv[2] *= 0.8f
        return Color.HSVToColor(Color.alpha(color), hsv)
    }
}
