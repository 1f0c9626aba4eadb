/*
 * Resolves colour attributes from a context's theme, with a Java-callable form, and darkens colour
 * ints by scaling their HSV value.
 */
package com.renvodex.te2.core.util

import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt

/**
 * The colour the context's theme gives the attribute attrId.
 */
@ColorInt
fun Context.getThemeColorFromAttrId(@AttrRes attrId: Int): Int {
    val typedValue = TypedValue()
    // Resolving references reaches the final colour; an attribute the theme lacks leaves data at
    // TypedValue's default of 0.
    theme.resolveAttribute(attrId, typedValue, true)
    return typedValue.data
}

@ColorInt
@JvmName("themeColorFromAttrId")
fun getThemeColorFromAttrId(context: Context, @AttrRes attrId: Int): Int = context.getThemeColorFromAttrId(attrId)

/**
 * The same colour, darker by a fifth of its brightness.
 */
@ColorInt
fun Int.darken(): Int {
    val hsv = FloatArray(3)
    Color.colorToHSV(this, hsv)
    // Only value changes, so hue and saturation stay: a value of 0.5 becomes 0.4, and the alpha is
    // reapplied below.
    hsv[2] *= DARKEN_FACTOR
    return Color.HSVToColor(Color.alpha(this), hsv)
}

private const val DARKEN_FACTOR = 0.8f
