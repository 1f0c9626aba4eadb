/*
 * Hides the soft keyboard shown for a view's window.
 */
package com.renvodex.te2.core.util

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

object KeyboardUtils {
    /**
     * Hides the soft keyboard shown for view's window.
     */
    @JvmStatic
    fun hideSoftKeyboard(context: Context?, view: View?) {
        // A detached view has no window token, so nothing happens; a null view or context is
        // ignored the same way.
        val windowToken = view?.windowToken ?: return
        val manager = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager ?: return
        manager.hideSoftInputFromWindow(windowToken, 0)
    }
}
