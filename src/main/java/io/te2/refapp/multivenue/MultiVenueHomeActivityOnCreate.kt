package io.te2.refapp.multivenue

import io.te2.refapp.remote_config.RemoteConfigRepository

import te2.io.commerce.CommerceRepository
import te2.io.userpreferences.UserPreferencesRepository

/**
 * Refreshes order history only when remote config enables it and a user is signed in. Otherwise it
 * does nothing.
 */
internal suspend fun refreshOrderHistoryIfEnabled(remoteConfigRepository: RemoteConfigRepository) {
    // Nothing to do if order history is disabled in remote config.
    if (!remoteConfigRepository.isOrderHistoryEnabled()) {
        return
    }

    // If Order History is enabled, then clear and refresh data if and only if the user is signed in.
    if (UserPreferencesRepository.isUserSignedIn()) {
        CommerceRepository.clearAndRefreshOrderHistoryData()
    }
}
