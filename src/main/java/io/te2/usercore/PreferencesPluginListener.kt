package io.te2.usercore

import com.renvodex.te2.core.model.userpreferences.UserPreference

/**
 * A plugin listener that is also handed the user's preference answers when they load.
 */
abstract class PreferencesPluginListener : PluginListener() {

    abstract fun setUserPreferences(userPreferences: List<UserPreference>?)
}
