/*
 * Finds the form's four fields once in the given root and checks them against rules read from
 * string resources. isFormValid answers without touching the views, while
 * validateFormAndShowErrors sets an error on each failing field and clears it on each passing one.
 * Both read the same getters, so the two never disagree.
 */
package com.renvodex.android.te2.user.fragment.signup

import android.view.View
import com.renvodex.android.te2.user.R
import com.renvodex.te2.core.form.FormEditText
import com.renvodex.te2.core.util.Views

/**
 * The sign-up form's name, email and password fields: checks them and shows each field's error.
 */
class UserSignUpBinding(root: View) {
    private val firstNameEditText: FormEditText = Views.findView(root, R.id.firstNameEditText)
    private val lastNameEditText: FormEditText = Views.findView(root, R.id.lastNameEditText)
    private val emailEditText: FormEditText = Views.findView(root, R.id.emailEditText)
    private val passwordEditText: FormEditText = Views.findView(root, R.id.passwordEditText)

    /**
     * Both patterns are read once at construction; Regex.matches needs the whole input to match,
     * so a valid address followed by a space fails.
     */
    private val emailRegex = Regex(root.context.getString(R.string.sign_up_valid_email_regex))
    private val passwordRegex = Regex(root.context.getString(R.string.te2_user_password_regex))

    private val isFirstNameValid get() = firstNameEditText.value.isNotEmpty()
    private val isLastNameValid get() = lastNameEditText.value.isNotEmpty()
    private val isEmailValid get() = emailRegex.matches(emailEditText.value)
    /**
     * Unlike the other fields, the password is checked on its raw text, with null text read as
     * empty.
     */
    private val isPasswordValid get() = passwordRegex.matches(passwordEditText.text?.toString().orEmpty())

    val isFormValid: Boolean
        get() = isFirstNameValid && isLastNameValid && isEmailValid && isPasswordValid

    /**
     * One field's context serves all four, since they share the root; setting error to null
     * removes an error once the field passes.
     */
    fun validateFormAndShowErrors() {
        val context = firstNameEditText.context
        firstNameEditText.error = if (isFirstNameValid) null else context.getString(R.string.te2_user_error_required_first_name)
        lastNameEditText.error = if (isLastNameValid) null else context.getString(R.string.te2_user_error_required_last_name)
        emailEditText.error = if (isEmailValid) null else context.getString(R.string.te2_user_error_required_email)
        passwordEditText.error = if (isPasswordValid) null else context.getString(R.string.te2_user_password_invalid_entry)
    }
}
