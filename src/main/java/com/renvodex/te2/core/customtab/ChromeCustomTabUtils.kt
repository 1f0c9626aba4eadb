/*
 * Opens a url in a Custom Tab with a fixed style. The tab slides in from the bottom and slides out
 * to the bottom, and it shows the page title. The toolbar uses the given color, or the theme's
 * primary color when none is given.
 */
package com.renvodex.te2.core.customtab

import android.app.Activity
import android.net.Uri
import androidx.annotation.ColorInt
import androidx.browser.customtabs.CustomTabsIntent
import com.renvodex.te2.core.R
import com.renvodex.te2.core.util.getThemeColorFromAttrId

object ChromeCustomTabUtils {
    /**
     * This lets Java callers call the method statically on the object.
     */
    @JvmStatic
    fun displayChromeCustomTab(activity: Activity, url: String, @ColorInt toolbarColorInt: Int? = null) {
        CustomTabsIntent.Builder()
                .apply {
                    // An exit resource of 0 means the calling activity gets no animation.
                    setStartAnimations(activity, R.anim.slide_in_from_bottom, 0)
                    setExitAnimations(activity, 0, R.anim.slide_out_to_bottom)
                    setShowTitle(true)
                    // A null toolbarColorInt falls back to the activity theme's colorPrimary
                    // attribute.
                    setToolbarColor(toolbarColorInt ?: activity.getThemeColorFromAttrId(R.attr.colorPrimary))
                }
                .build()
                .launchUrl(activity, Uri.parse(url))
    }
}
