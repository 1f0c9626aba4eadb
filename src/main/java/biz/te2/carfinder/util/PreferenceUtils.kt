/*
 * Writes a boolean flag under a key the caller chooses in the private car_finder_preferences file,
 * asynchronously through apply. A null context writes nothing.
 */
package biz.te2.carfinder.util

import android.content.Context

/**
 * The car finder's flags kept in the app's preferences file of the car finder.
 */
object PreferenceUtils {
    private const val PREFERENCES_NAME = "car_finder_preferences"

    fun saveBooleanToPreferences(context: Context?, value: Boolean, key: String) {
        context?.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)?.edit()?.putBoolean(key, value)?.apply()
    }
}
