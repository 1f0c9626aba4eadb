/*
 * Edits flow from the text fields into the view model through TextWatchers, and rebind pushes the
 * view model's values back into the views. The rebinding flag stops those programmatic setText
 * calls from being written back as edits. Save reaches the presenter only when showErrors finds
 * the form valid, and forceUserToCompleteProfile makes rebind run the same check at once. The
 * constructor wires listeners but sets no text, so rebind must be called to fill the fields.
 */
package com.renvodex.android.te2.user.binding

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import com.renvodex.android.te2.user.R
import com.renvodex.android.te2.user.databinding.Te2UserFragmentGuestProfileBinding
import com.renvodex.android.te2.user.model.UserProfile
import com.renvodex.android.te2.user.viewmodel.EditProfileViewModel

/**
 * Binds the edit-profile screen to its view model: the fields write their edits into it, save checks
 * the form and hands the profile to the presenter, the links and help icons go to the presenter.
 */
class EditProfileViewBinding(root: View, private val viewModel: EditProfileViewModel, private val presenter: Presenter) {

    private val views = Te2UserFragmentGuestProfileBinding.bind(root)
    /**
     * True only while rebind is setting text, so the watchers ignore those changes.
     */
    private var rebinding = false

    /** When set, the missing required fields show their errors as soon as the profile is shown. */
    var forceUserToCompleteProfile = false

    init {
        views.firstNameEditText.addTextChangedListener(watcher { viewModel.setFirstName(it) })
        views.lastNameEditText.addTextChangedListener(watcher { viewModel.setLastName(it) })
        views.phoneTextInputEditText.addTextChangedListener(watcher { viewModel.setPhone(it) })
        // Date of birth is display-only: it has no watcher and is filled only from the view model
        // in rebind.
        views.dobTextInputEditText.isEnabled = false
        views.editPasswordLink.setOnClickListener { presenter.onRequestEditPassword() }
        views.dobHelp.setOnClickListener { presenter.showDOBTooltip() }
        views.nameHelp.setOnClickListener { presenter.showNameLastNameTooltip() }
        views.lastNameHelp.setOnClickListener { presenter.showNameLastNameTooltip() }
        // Validation runs on every tap, so fields the user never touched still show their errors.
        views.saveButton.setOnClickListener {
            if (showErrors()) presenter.onRequestSaveProfile(viewModel.userProfile)
        }
    }

    /** Redraws every field from the view model's profile. */
    fun rebind() {
        // Without this flag each setText would fire afterTextChanged and feed the view model's own
        // values back into its setters.
        rebinding = true
        views.firstNameEditText.setText(viewModel.firstName)
        views.lastNameEditText.setText(viewModel.lastName)
        views.phoneTextInputEditText.setText(viewModel.phone)
        views.dobTextInputEditText.setText(viewModel.dob)
        views.emailFieldText.text = viewModel.email
        views.passwordFieldText.text = viewModel.maskedDisplayPassword
        rebinding = false
        // Facebook accounts hide the password row and the edit link, and show the
        // signed-in-with-Facebook text instead.
        val facebook = viewModel.isSignInWithFB
        views.credentialLayout.visibility = if (facebook) View.GONE else View.VISIBLE
        views.editPasswordLink.visibility = if (facebook) View.GONE else View.VISIBLE
        views.signedInWithFBText.visibility = if (facebook) View.VISIBLE else View.GONE
        if (forceUserToCompleteProfile) showErrors()
    }

    /** Shows the error of each invalid field; true when the form is valid. */
    private fun showErrors(): Boolean {
        // Each valid field has its error cleared and each invalid one gets its message. The result
        // comes from viewModel.isFormValid, not from these three checks.
        views.firstNameInputLayout.error = if (viewModel.isValidFirstName) null else viewModel.getFirstNameErrorText()
        views.lastNameInputLayout.error = if (viewModel.isValidLastName) null else viewModel.getLastNameErrorText()
        views.phoneTextInputLayout.error = if (viewModel.isValidPhoneNumber) null
                else views.root.resources.getString(R.string.te2_user_error_required_phone)
        return viewModel.isFormValid
    }

    private fun watcher(onEdit: (String) -> Unit) = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable?) {
            // A null Editable is passed on as an empty string.
            if (!rebinding) onEdit(s?.toString().orEmpty())
        }
    }

    interface Presenter {
        fun onRequestEditPassword()
        fun onRequestSaveProfile(profile: UserProfile)
        fun showDOBTooltip()
        fun showNameLastNameTooltip()
    }
}
