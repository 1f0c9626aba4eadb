/*
 * Process-wide; setCustomFont is the only writer, and readers see null until it is called.
 */
package com.renvodex.te2.core

import android.graphics.Typeface

/**
 * The app-wide custom font a client brand sets at start (null: the theme's font).
 */
object FontHolder {

    var customFont: Typeface? = null
        private set

    fun setCustomFont(font: Typeface?) {
        customFont = font
    }
}
