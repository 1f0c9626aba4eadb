/*
 * Manages one sign-in prompt overlay for an activity. start shows it when the application wants
 * it, stop tears it down, and restart does both. Dismissal also clears the application's flag. The
 * binding field is the only state and marks whether the prompt is on screen. show inflates into
 * the activity's content root and places the pre-sign-in fragment synchronously.
 */
package io.te2.defaults

import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity
import com.renvodex.android.te2.user.fragment.PreSignInFragment
import io.te2.defaults.databinding.SignInPromptBinding

/**
 * The sign-in prompt: a card over the screen (sign_in_prompt) holding the pre-sign-in screen,
 * with a dimmed overlay behind it. It is shown only while the app asks for it
 * (BaseApplication.shouldShowSignInPrompt: asked for, identity on, nobody signed in).
 * Dismissing it stops the app asking until something asks again.
 */
class SignInPromptDelegate(
    private val activity: AppCompatActivity,
    private val listener: SignInPromptListener,
    private val isMultiVenue: Boolean
) {

    /**
     * Non-null exactly while the prompt is on screen; isVisible reads it.
     */
    private var binding: SignInPromptBinding? = null

    /**
     * Shows the prompt unless it is already shown or not wanted.
     */
    suspend fun start() {
        // The binding check keeps repeated starts from stacking prompts.
        if (binding == null && BaseApplication.instance.shouldShowSignInPrompt()) {
            show(null, null)
        }
    }

    /**
     * Takes the prompt off the screen; the next start shows it again if still wanted.
     */
    fun stop() {
        val shown = binding ?: return
        // Cleared first, so a nested call to stop returns at once.
        binding = null
        // Allowing state loss lets stop run even after the activity has saved its state.
        activity.supportFragmentManager.findFragmentById(shown.fragmentContainerSignIn.id)?.let {
            activity.supportFragmentManager.beginTransaction().remove(it).commitAllowingStateLoss()
        }
        (shown.signInContainer.parent as? ViewGroup)?.removeView(shown.signInContainer)
        (shown.overlayView.parent as? ViewGroup)?.removeView(shown.overlayView)
    }

    suspend fun restart() {
        stop()
        start()
    }

    /**
     * Shows the prompt with its own headline and body in place of the default texts.
     */
    suspend fun restart(headline: String, body: String) {
        stop()
        // No binding check is needed, because stop has just cleared it.
        if (BaseApplication.instance.shouldShowSignInPrompt()) {
            show(headline, body)
        }
    }

    fun dismissSignInPrompt(activity: FragmentActivity) {
        // The application flag is cleared before the views are removed.
        BaseApplication.instance.isShowSignInPrompt = false
        stop()
    }

    fun isVisible(): Boolean = binding != null

    private fun show(headline: String?, body: String?) {
        // Without a content root nothing is shown and binding stays null.
        val content = activity.findViewById<ViewGroup>(android.R.id.content) ?: return
        val shown = SignInPromptBinding.inflate(activity.layoutInflater, content)
        binding = shown
        shown.dismissButton.setOnClickListener { dismissSignInPrompt(activity) }
        shown.overlayView.setOnClickListener { dismissSignInPrompt(activity) }
        // Committing now places the fragment before show returns; state loss is allowed, as in
        // stop.
        activity.supportFragmentManager.beginTransaction()
            .replace(shown.fragmentContainerSignIn.id,
                PreSignInFragment.newSignInPromptInstance(false, isMultiVenue, headline, body))
            .commitNowAllowingStateLoss()
    }
}
