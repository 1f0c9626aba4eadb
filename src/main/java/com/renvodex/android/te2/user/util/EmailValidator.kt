/*
 * Null or empty input is false before the matcher runs; otherwise the whole string must match
 * Patterns.EMAIL_ADDRESS.
 */
package com.renvodex.android.te2.user.util

import android.util.Patterns

/**
 * Checks the form of an email address.
 */
object EmailValidator {

    fun isValidEmail(email: String?): Boolean = !email.isNullOrEmpty() && Patterns.EMAIL_ADDRESS.matcher(email).matches()
}
