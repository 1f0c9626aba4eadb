package io.te2.defaults.takeover

import android.content.SharedPreferences
import android.preference.PreferenceManager

import io.te2.defaults.BaseApplication

/**
 * Data holder for takeover state; the theme swatch is persisted in the default shared preferences
 */
object TakeoverDataHolderRepository {
    private val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(BaseApplication.instance.applicationContext)

    // Theme swatch as stored when this holder was first loaded
    val storedThemeSwatch: String = sharedPreferences.getString("takeoverTheme", "") ?: ""

    var takeOverThemeSwatch: String = storedThemeSwatch
        set(value) {
            // Only writes when the value actually changes. apply() saves to disk in the
            // background.
            if (field != value) {
                field = value
                sharedPreferences.edit().putString("takeoverTheme", value).apply()
            }
        }

    /**
     * Kept in memory only, so it resets to false when the process restarts.
     */
    var isInTakeover: Boolean = false

    var isAnimationShown: Boolean = false
}
