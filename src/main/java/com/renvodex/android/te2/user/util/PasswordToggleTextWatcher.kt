/*
 * Only afterTextChanged acts: null or empty text removes the end icon, and any text sets the
 * password toggle.
 */
package com.renvodex.android.te2.user.util

import android.text.Editable
import android.text.TextWatcher
import com.google.android.material.textfield.TextInputLayout

/**
 * Shows the layout's show/hide password toggle while its field holds text.
 */
class PasswordToggleTextWatcher(private val textInputLayout: TextInputLayout) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        val mode = if (s.isNullOrEmpty()) TextInputLayout.END_ICON_NONE else TextInputLayout.END_ICON_PASSWORD_TOGGLE
        // The mode is written only when the field switches between empty and non-empty, not on
        // every keystroke.
        if (textInputLayout.endIconMode != mode) {
            textInputLayout.endIconMode = mode
        }
    }
}
