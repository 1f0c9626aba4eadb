/*
 * Implementers receive a ready-built AnalyticsEvent, one call per prompt event.
 */
package io.te2.defaults

import com.renvodex.te2.core.AnalyticsEvent

/**
 * Told when the sign-in prompt is shown or answered, so the screen can report it.
 */
interface SignInPromptListener {

    fun onSignInPrompt(analyticsEvent: AnalyticsEvent)
}
