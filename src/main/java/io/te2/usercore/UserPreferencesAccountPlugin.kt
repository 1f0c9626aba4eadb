/*
 * Unlike PreferencesPluginListener, the list here is non-null, so implementers need no null check.
 */
package io.te2.usercore

import com.renvodex.te2.core.model.userpreferences.UserPreference

/**
 * An account overview plugin view that shows the user's preferences.
 */
interface UserPreferencesAccountPlugin {
    fun setUserPreferences(userPreferencesList: List<UserPreference>)
}
