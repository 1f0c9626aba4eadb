/*
 * Keeps caches and the user module in step with the sign-in state on the brand home; both sync
 * functions suspend, so callers must run them in a coroutine.
 */
package io.te2.refapp.multivenue

import com.renvodex.android.te2.user.UserModule
import io.te2.refapp.refreshOrderHistoryIfSignedIn
import te2.io.userpreferences.UserPreferencesRepository

/**
 * Clears the user preferences cache whatever Boolean is observed.
 */
internal val signOutCallback = { _: Boolean ->
    UserPreferencesRepository.clearCache()
}

/**
 * After a sign-in on the brand home: the new user's order history is refreshed and an incomplete
 * account is sent to complete its profile.
 */
internal suspend fun syncSignInState(activity: MultiVenueHomeActivity) {
    // Order history is refreshed first, and the account check runs only after that call returns.
    refreshOrderHistoryIfSignedIn()
    UserModule.getInstance().ensureUserAccountIsComplete(activity)
}

/**
 * Tells the user module when nobody is signed in, so its screens start signed out.
 */
internal suspend fun syncUserModuleState() {
    if (!UserPreferencesRepository.isUserSignedIn()) {
        UserModule.getInstance().notifyUserIsSignedOut()
    }
}
