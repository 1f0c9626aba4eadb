/*
 * Returns the platform's shared Typeface.DEFAULT_BOLD and Typeface.DEFAULT constants, the same
 * objects on every call.
 */
package com.renvodex.te2.core.util

import android.content.Context
import android.graphics.Typeface

/**
 * The typefaces the screens set in code: the system's, in bold or normal weight.
 */
object FontUtils {

    @JvmStatic
    fun getBoldTypeFace(context: Context?): Typeface = Typeface.DEFAULT_BOLD

    @JvmStatic
    fun getNormalTypeFace(context: Context?): Typeface = Typeface.DEFAULT
}
