/*
 * Clears and refreshes order history data, but only when remote config enables order history and
 * the user is signed in.
 */
package io.te2.refapp

import io.te2.refapp.remote_config.RemoteConfigRepository
import te2.io.commerce.CommerceRepository
import te2.io.userpreferences.UserPreferencesRepository

suspend fun refreshOrderHistoryIfSignedIn() {
    if (!RemoteConfigRepository.isOrderHistoryEnabled()) {
        return
    }

    if (UserPreferencesRepository.isUserSignedIn()) {
        CommerceRepository.clearAndRefreshOrderHistoryData()
    }
}
