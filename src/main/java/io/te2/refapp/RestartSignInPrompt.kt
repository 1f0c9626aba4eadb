/*
 * Restarts the sign-in prompt through the activity's sign-in prompt delegate.
 */
package io.te2.refapp

suspend fun NavigationActivity.restartSignInPrompt() {
    signInPromptDelegate.restart()
}
