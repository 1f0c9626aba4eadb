package io.te2.refapp.multivenue

import te2.io.userpreferences.UserPreferencesRepository

/**
 * Clears the user preferences cache whatever Boolean is observed.
 */
internal val signOutCallback = { _: Boolean ->
    UserPreferencesRepository.clearCache()
}
