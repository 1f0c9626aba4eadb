/*
 * Gives Activity an extension function that passes itself and both arguments on to
 * ChromeCustomTabUtils.displayChromeCustomTab.
 */
@file:JvmName("ChromeCustomTabUtilsKt")

package com.renvodex.te2.core.customtab

import android.app.Activity
import androidx.annotation.ColorInt

fun Activity.displayChromeCustomTab(url: String, @ColorInt toolbarColorInt: Int? = null) {
    ChromeCustomTabUtils.displayChromeCustomTab(this, url, toolbarColorInt)
}
