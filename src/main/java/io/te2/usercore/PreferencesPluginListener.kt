/*
 * Subclasses must implement setUserPreferences and handle a null list; the other callbacks keep
 * PluginListener's defaults.
 */
package io.te2.usercore

import com.renvodex.te2.core.model.userpreferences.UserPreference

/**
 * A plugin listener that also receives the user's preferences.
 */
abstract class PreferencesPluginListener : PluginListener() {

    abstract fun setUserPreferences(userPreferences: List<UserPreference>?)
}
