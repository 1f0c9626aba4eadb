/*
 * Shows a sign-in form and passes its actions to the host, which must implement Presenter. Views
 * are bound in onCreateView and wired in onViewCreated, where optional arguments set the title,
 * prefill the email and set a multi-venue flag that is passed on to sign-up. Sign-in reaches the
 * presenter only after both fields pass validation. Sign-up opens another activity for a result,
 * and if the user is signed in when it returns, the host activity finishes. onDetach drops the
 * presenter and the button listeners.
 */
package com.renvodex.android.te2.user.fragment

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.renvodex.android.te2.user.R
import com.renvodex.android.te2.user.UserModule
import com.renvodex.android.te2.user.activity.SignUpActivity
import com.renvodex.android.te2.user.util.CommonUtil
import com.renvodex.te2.core.form.FormEditText
import com.renvodex.te2.core.form.FormLinearLayout
import com.renvodex.te2.core.form.FormTextInputLayout

class SignInFragment2: BaseSupportFragment() {

    /**
     * Keys of the arguments read in onViewCreated, plus the request code that links the sign-up
     * launch to onActivityResult.
     */
    companion object {
        const val SIGN_UP_REQUEST_CODE = 10
        const val ARG_SIGN_IN_TITLE = "ARG_SIGN_IN_TITLE"
        const val ARGS_IS_MULTIVENUE_FRAGMENT = "ARGS_IS_MULTIVENUE_FRAGMENT"
        const val ARG_EMAIL = "email"
    }


    private lateinit var formView: FormLinearLayout
    private lateinit var forgotPasswordButton: TextView
    private lateinit var signInButton: Button
    private lateinit var emailInputLayout: FormTextInputLayout
    private lateinit var passwordInputLayout: FormTextInputLayout
    private lateinit var emailEditText: FormEditText
    private lateinit var passwordEditText: FormEditText

    /**
     * Defaults to false when the key or the arguments are missing, and is forwarded to
     * SignUpActivity.
     */
    private var isComingFromMultiVenue = false

    /**
     * Set in onAttach and cleared in onDetach; calls use ?. so clicks while it is null do nothing.
     */
    var presenter: Presenter? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that does not implement Presenter fails at attach time with a RuntimeException
        // naming its class.
        presenter = try {
            context as Presenter
        } catch (e: ClassCastException) {
            throw RuntimeException(context.javaClass.toString() + " must implement " + Presenter::class.java.name)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val layout =  inflater.inflate(R.layout.fragment_sign_in_2, container, false)
        formView = layout.findViewById(R.id.sign_in_form_view)
        forgotPasswordButton = layout.findViewById(R.id.forgotPasswordButton)
        signInButton = layout.findViewById(R.id.sign_in_button)
        emailInputLayout = layout.findViewById(R.id.sign_in_email_text_input_layout)
        passwordInputLayout = layout.findViewById(R.id.sign_in_password_text_input_layout)
        emailEditText = layout.findViewById(R.id.sign_in_email_edit_text)
        passwordEditText = layout.findViewById(R.id.sign_in_password_edit_text)
        // Autofill hints exist only from API 26, so older devices skip them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            emailEditText.setAutofillHints(View.AUTOFILL_HINT_USERNAME, View.AUTOFILL_HINT_EMAIL_ADDRESS)
            passwordEditText.setAutofillHints(View.AUTOFILL_HINT_PASSWORD)
        }
        return layout
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        forgotPasswordButton.setOnClickListener {
            presenter?.onForgotPasswordClicked(emailInputLayout.value)
        }
        signInButton.setOnClickListener {
            // Email uses the platform address pattern, while the password rule is left to the
            // input layout's own isValid.
            val emailOK = android.util.Patterns.EMAIL_ADDRESS.matcher(emailInputLayout.value).matches()
            val passwordOK = passwordInputLayout.isValid()
            // Both checks run before branching so every failing field gets its error state in one
            // tap; the presenter is called only when both pass.
            if (emailOK && passwordOK) {
                presenter?.onSignInClicked(emailInputLayout.value, passwordInputLayout.value)
            } else {
                if (!emailOK) {
                    emailEditText.isErrorEnabled = true
                }
                if (!passwordOK) {
                    passwordEditText.isErrorEnabled = true
                }
            }
        }
        // Each argument is optional: a missing title or email leaves the layout's text as it is.
        arguments?.let { args ->
            val signInTitle = args.getString(ARG_SIGN_IN_TITLE)
            signInTitle?.let {
                view.findViewById<TextView>(R.id.sign_in_title).text = it
            }
            isComingFromMultiVenue = args.getBoolean(ARGS_IS_MULTIVENUE_FRAGMENT)
            val signInEmail = args.getString(ARG_EMAIL)
            signInEmail?.let {
                view.findViewById<TextView>(R.id.sign_in_email_edit_text).text = it
            }
        }
        view.findViewById<LinearLayout>(R.id.sign_in_layout).visibility = View.VISIBLE
        view.findViewById<TextView>(R.id.sign_up_button).setOnClickListener {
            activity?.let { activity ->
                startActivityForResult(SignUpActivity.createIntent(activity, isComingFromMultiVenue), SIGN_UP_REQUEST_CODE)
            }
        }

        // The host must be an AppCompatActivity or this cast throws; the toolbar becomes its
        // action bar before the sign-in toolbar config is applied.
        val appCompatActivity = activity as AppCompatActivity
        appCompatActivity.setSupportActionBar(view.findViewById(R.id.toolbar) as Toolbar)
        CommonUtil.applyToolbarConfig(userLayoutProvider.getSignInToolbarConfig(activity as Context), appCompatActivity)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result code is accepted; only the sign-in state reported by UserModule decides
        // whether the host closes.
        if (requestCode == SIGN_UP_REQUEST_CODE && UserModule.getInstance().userModuleController.isUserSignedIn()) {
            // the user signed in through sign-up, so the sign-in screen is no longer needed
            activity?.let { activity ->
                activity.finish()
            }
        }
    }

    override fun onDetach() {
        super.onDetach()
        presenter = null
        forgotPasswordButton.setOnClickListener(null)
        signInButton.setOnClickListener(null)
    }

    override fun getAnalyticsEventKey() = "signIn"

    /**
     * onForgotPasswordClicked gets the email field as typed, unvalidated, while onSignInClicked
     * only gets values that passed both checks.
     */
    interface Presenter {
        fun onForgotPasswordClicked(email: String?)
        fun onSignInClicked(email: String, password: String)
    }

}
