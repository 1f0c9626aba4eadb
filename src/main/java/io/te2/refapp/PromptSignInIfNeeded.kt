/*
 * Starts the sign-in prompt only when the application wants one and is not multi-venue.
 */
package io.te2.refapp

import io.te2.defaults.BaseApplication

suspend fun NavigationActivity.promptSignInIfNeeded() {
    if (BaseApplication.instance.shouldShowSignInPrompt() &&
        !BaseApplication.instance.isMultiVenue
    ) {
        startSignInPrompt()
    }
}
