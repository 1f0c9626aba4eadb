/*
 * Holds stateless helpers, each JvmStatic so Java calls them as static methods. None keeps
 * anything between calls, and each returns quietly when its target (support action bar, focused
 * view, link text) is absent.
 */
package com.renvodex.android.te2.user.util

import android.app.Activity
import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AppCompatActivity
import com.renvodex.android.te2.user.viewmodel.ToolbarConfig
import io.reactivex.ObservableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Helpers shared by the user module's screens.
 */
object CommonUtil {

    /** Subscribes on the io scheduler and observes on the main thread. */
    @JvmStatic
    fun <T> applyStreamSchedulersToObservable(): ObservableTransformer<T, T> = ObservableTransformer { upstream ->
        upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    @JvmStatic
    fun applyToolbarConfig(toolbarConfig: ToolbarConfig, activity: Activity?) {
        // Nothing happens when the activity is null, is not an AppCompatActivity, or has no
        // support action bar.
        val actionBar = (activity as? AppCompatActivity)?.supportActionBar ?: return
        // A null title keeps the current title, but the back button flag is always applied.
        toolbarConfig.title?.let { actionBar.title = it }
        actionBar.setDisplayHomeAsUpEnabled(toolbarConfig.showBackButton)
    }

    @JvmStatic
    fun dismissKeyboard(activity: Activity) {
        // With no focused view there is no window token to pass, so the keyboard is left as it is.
        val view = activity.currentFocus ?: return
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /** Makes linkText inside text clickable, running onClick; the link is underlined only when asked. */
    @JvmStatic
    fun linkify(onClick: () -> Unit, text: SpannableStringBuilder, linkText: String, underline: Boolean) {
        // Only the first occurrence is linked; for text "Read the Terms" and linkText "Terms",
        // start is 9 and the span covers 9 to 14.
        val start = text.indexOf(linkText)
        if (start < 0) return
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge out of the link.
        text.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) = onClick()

            override fun updateDrawState(ds: TextPaint) {
                // super applies the link colour and its default underline; the next line then
                // overrides the underline with the caller's choice.
                super.updateDrawState(ds)
                ds.isUnderlineText = underline
            }
        }, start, start + linkText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
}
