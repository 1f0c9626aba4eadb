/*
 * Rebuilds the field from its digits after every edit and writes back only when the result differs
 * from the current text.
 */
package com.renvodex.android.te2.user.util

import android.text.Editable
import android.text.TextWatcher

/**
 * Formats the digits typed as a phone number "(555) 123-4567", the form the sign-up rules accept.
 */
class PhoneNumberTextWatcher : TextWatcher {
    private var formatting = false

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        if (formatting || s == null) return
        // Non-digits are dropped and only the first ten digits kept; typing "5551" gives "(555)
        // 1".
        val digits = s.filter { it.isDigit() }.take(10)
        val formatted = buildString {
            digits.forEachIndexed { i, c ->
                when (i) {
                    0 -> append('(')
                    3 -> append(") ")
                    6 -> append('-')
                }
                append(c)
            }
        }
        if (formatted != s.toString()) {
            // replace fires afterTextChanged again, and the flag makes that nested call return at
            // once.
            formatting = true
            s.replace(0, s.length, formatted)
            formatting = false
        }
    }
}
