package io.te2.refapp

/**
 * Restarts the sign-in prompt; it must run inside a coroutine.
 */
internal suspend fun NavigationActivity.restartSignInPrompt() {
    signInPromptDelegate.restart()
}
