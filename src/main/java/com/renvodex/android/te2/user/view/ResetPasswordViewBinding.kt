/*
 * Wires the reset-password screen's two password fields to a Presenter. Construction masks both
 * fields as passwords and attaches a PasswordToggleTextWatcher to each, paired with its
 * TextInputLayout. It also registers a form listener that reads both values by view id and hands
 * them to onResetPasswordFormReady. clearTextFields lets the caller empty both fields again.
 */
package com.renvodex.android.te2.user.view

import android.text.InputType
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.EditText

import com.google.android.material.textfield.TextInputLayout
import com.renvodex.android.te2.user.R
import com.renvodex.android.te2.user.util.PasswordToggleTextWatcher
import com.renvodex.te2.core.form.FormLinearLayout
import com.renvodex.te2.core.util.Views

class ResetPasswordViewBinding(root: View, presenter: Presenter) {

    private val temporaryPasswordTextInputLayout: TextInputLayout = Views.findView(root, R.id.temporaryPasswordTextInputLayout)
    private val temporaryPasswordEditText: EditText = Views.findView(root, R.id.temporaryPasswordEditText)

    private val newPasswordTextInputLayout: TextInputLayout = Views.findView(root, R.id.newPasswordTextInputLayout)
    private val newPasswordEditText: EditText = Views.findView(root, R.id.newPasswordEditText)

    init {
        // Programatically set inputType to password variation and transformation method to password transformation method.
        temporaryPasswordEditText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        // PasswordTransformationMethod.getInstance returns a shared instance, so one object serves
        // both fields.
        val instance = PasswordTransformationMethod.getInstance()
        temporaryPasswordEditText.transformationMethod = instance

        newPasswordEditText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        newPasswordEditText.transformationMethod = instance

        setupTextWatchers()

        val form = Views.findView<FormLinearLayout>(root, R.id.resetPasswordFormLayout)
        // Values are read from the submitted form by the same EditText ids used above, and the
        // temporary password is passed first.
        form.setFormSubmissionListener {
            val tempPassword = it.getString(R.id.temporaryPasswordEditText)
            val newPassword = it.getString(R.id.newPasswordEditText)
            presenter.onResetPasswordFormReady(
                    tempPassword = tempPassword,
                    newPassword = newPassword)
        }
    }

    private fun setupTextWatchers() {
        temporaryPasswordEditText.addTextChangedListener(PasswordToggleTextWatcher(temporaryPasswordTextInputLayout))
        newPasswordEditText.addTextChangedListener(PasswordToggleTextWatcher(newPasswordTextInputLayout))
    }

    /**
     * setText("") runs through the text watchers added in setupTextWatchers, so each toggle sees
     * its empty field, and clearing focus leaves neither field focused.
     */
    fun clearTextFields() {
        // Reset fields
        temporaryPasswordEditText.setText("")
        temporaryPasswordEditText.clearFocus()

        newPasswordEditText.setText("")
        newPasswordEditText.clearFocus()
    }

    interface Presenter {
        fun onResetPasswordFormReady(tempPassword: String, newPassword: String)
    }
}
