/*
 * Turns a takeover swatch into a style resource id by looking the name up at run time.
 * getIdentifier returns 0 for an unknown name, which falls back to the light theme.
 */
package io.te2.defaults.takeover

import io.te2.defaults.BaseApplication
import io.te2.defaults.R

object TakeoverUtil {

    /**
     * The takeover swatch is the name of the app theme (style) to apply. An unknown or empty
     * swatch gives the default theme.
     */
    fun getTakeoverThemeId(swatch: String?): Int {
        if (swatch.isNullOrEmpty()) return R.style.RefAppTheme_Light
        val app = BaseApplication.instance
        val themeId = app.resources.getIdentifier(swatch, "style", app.packageName)
        return if (themeId != 0) themeId else R.style.RefAppTheme_Light
    }
}
