/*
 * Shows a plain Facebook LoginButton that asks for email and public_profile, and leaves token
 * handling and reporting to FacebookLoginFragment. Whether results go to the parent fragment or to
 * the activity comes from the fragment's arguments.
 */
package com.renvodex.android.te2.user.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.facebook.login.widget.LoginButton

/**
 * The Facebook login button of the pre-sign-in screen.
 */
class CustomFacebookLoginFragment : FacebookLoginFragment() {

    /**
     * requireArguments throws when the fragment was built without newInstance's arguments.
     */
    override val isChildFragment: Boolean
        get() = requireArguments().getBoolean(ARG_IS_CHILD_FRAGMENT)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        registerFacebookCallback()
        return LoginButton(requireContext()).apply {
            setPermissions("email", "public_profile")
            // setFragment sends the login activity's result to this fragment's onActivityResult,
            // which the base class passes on to callbackManager.
            setFragment(this@CustomFacebookLoginFragment)
        }
    }

    companion object {
        private const val ARG_IS_CHILD_FRAGMENT = "ARG_IS_CHILD_FRAGMENT"

        fun newInstance(isChildFragment: Boolean) = CustomFacebookLoginFragment().apply {
            arguments = Bundle().apply { putBoolean(ARG_IS_CHILD_FRAGMENT, isChildFragment) }
        }
    }
}
