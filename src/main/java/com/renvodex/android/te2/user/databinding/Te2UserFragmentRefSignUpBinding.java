/*
 * Wraps the sign-up form layout so callers get typed, non-null references to each of its widgets
 * instead of repeated id lookups. A caller either inflates the layout through one of the inflate
 * methods or hands an already inflated root to bind. Both paths end in bind, which resolves every
 * widget by id under the root and then passes them all to the private constructor. Once built, the
 * holder keeps only these references. If any required widget is absent, bind throws instead of
 * returning a partial holder.
 */
package com.renvodex.android.te2.user.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.renvodex.android.te2.user.R;
import com.renvodex.android.te2.user.view.FormPasswordTextInputLayout;
import com.renvodex.android.te2.user.view.PasswordTooltipView;
import com.renvodex.te2.core.form.FormCheckBox;
import com.renvodex.te2.core.form.FormEditText;
import com.renvodex.te2.core.form.FormLinearLayout;

/**
 * Every public field is final and set once in the constructor, so a holder never changes which
 * widget it points at; the widgets themselves stay mutable.
 */
public final class Te2UserFragmentRefSignUpBinding implements ViewBinding {
    /**
     * Kept private and exposed through getRoot, as the ViewBinding interface requires; it is the
     * same object as linearLayout2.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final TextView basicHeaderFieldTextView;

    @NonNull
    public final FormCheckBox dealsAndCouponsCheckbox;

    @NonNull
    public final TextInputEditText dobTextInputEditText;

    @NonNull
    public final TextInputLayout dobTextInputLayout;

    @NonNull
    public final FormEditText emailEditText;

    @NonNull
    public final FormEditText firstNameEditText;

    @NonNull
    public final FormEditText lastNameEditText;

    /**
     * Not found by a lookup but taken from the root itself in bind, so this field and getRoot
     * return one and the same layout.
     */
    @NonNull
    public final ConstraintLayout linearLayout2;

    @NonNull
    public final FormEditText passwordEditText;

    @NonNull
    public final FormPasswordTextInputLayout passwordTextInputLayout;

    @NonNull
    public final TextInputEditText phoneTextInputEditText;

    @NonNull
    public final TextInputLayout phoneTextInputLayout;

    @NonNull
    public final ScrollView scrollView;

    @NonNull
    public final FormLinearLayout signUpForm;

    @NonNull
    public final TextView signUpSignInText;

    @NonNull
    public final Button submitButton;

    @NonNull
    public final TextView termsAndConditionsText;

    @NonNull
    public final Toolbar toolbar;

    @NonNull
    public final PasswordTooltipView tooltip;

    /**
     * Private so that only bind can create a holder, which means every argument here has already
     * passed its null check.
     */
    private Te2UserFragmentRefSignUpBinding(@NonNull ConstraintLayout rootView,
            @NonNull TextView basicHeaderFieldTextView, @NonNull FormCheckBox dealsAndCouponsCheckbox,
            @NonNull TextInputEditText dobTextInputEditText, @NonNull TextInputLayout dobTextInputLayout,
            @NonNull FormEditText emailEditText, @NonNull FormEditText firstNameEditText,
            @NonNull FormEditText lastNameEditText, @NonNull ConstraintLayout linearLayout2,
            @NonNull FormEditText passwordEditText,
            @NonNull FormPasswordTextInputLayout passwordTextInputLayout,
            @NonNull TextInputEditText phoneTextInputEditText, @NonNull TextInputLayout phoneTextInputLayout,
            @NonNull ScrollView scrollView, @NonNull FormLinearLayout signUpForm,
            @NonNull TextView signUpSignInText, @NonNull Button submitButton,
            @NonNull TextView termsAndConditionsText, @NonNull Toolbar toolbar,
            @NonNull PasswordTooltipView tooltip) {
        this.rootView = rootView;
        this.basicHeaderFieldTextView = basicHeaderFieldTextView;
        this.dealsAndCouponsCheckbox = dealsAndCouponsCheckbox;
        this.dobTextInputEditText = dobTextInputEditText;
        this.dobTextInputLayout = dobTextInputLayout;
        this.emailEditText = emailEditText;
        this.firstNameEditText = firstNameEditText;
        this.lastNameEditText = lastNameEditText;
        this.linearLayout2 = linearLayout2;
        this.passwordEditText = passwordEditText;
        this.passwordTextInputLayout = passwordTextInputLayout;
        this.phoneTextInputEditText = phoneTextInputEditText;
        this.phoneTextInputLayout = phoneTextInputLayout;
        this.scrollView = scrollView;
        this.signUpForm = signUpForm;
        this.signUpSignInText = signUpSignInText;
        this.submitButton = submitButton;
        this.termsAndConditionsText = termsAndConditionsText;
        this.toolbar = toolbar;
        this.tooltip = tooltip;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent and no attachment, so the returned root is detached until the caller
     * adds it somewhere.
     */
    @NonNull
    public static Te2UserFragmentRefSignUpBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static Te2UserFragmentRefSignUpBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent with attachToRoot false lets the inflater build layout params suited to
        // that parent while still returning the layout's own root rather than the parent, so bind
        // always receives that root.
        View root = inflater.inflate(R.layout.te2_user_fragment_ref_sign_up, parent, false);
        // When attachToParent is true the inflated root is appended to parent as its last child.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Looks up each required widget under rootView in a fixed order and returns a holder only if
     * all of them are found. rootView must be a ConstraintLayout because it is cast twice below;
     * any other type throws ClassCastException.
     */
    @NonNull
    public static Te2UserFragmentRefSignUpBinding bind(@NonNull View rootView) {
        // id holds the last looked-up view id, reported if that view is missing.
        int id;
        // The labeled block lets each failed check jump straight to the error code after it with
        // break, while the successful path returns from inside the block and never reaches that
        // code.
        missingId: {
            id = R.id.basic_header_field_text_view;
            // A null result means no view with this id was found under rootView. The first null
            // ends the search, so only the earliest missing id in this order is reported: with
            // both emailEditText and toolbar absent, the error names only the email id.
            TextView basicHeaderFieldTextView = ViewBindings.findChildViewById(rootView, id);
            if (basicHeaderFieldTextView == null) {
                break missingId;
            }

            id = R.id.dealsAndCouponsCheckbox;
            FormCheckBox dealsAndCouponsCheckbox = ViewBindings.findChildViewById(rootView, id);
            if (dealsAndCouponsCheckbox == null) {
                break missingId;
            }

            id = R.id.dobTextInputEditText;
            TextInputEditText dobTextInputEditText = ViewBindings.findChildViewById(rootView, id);
            if (dobTextInputEditText == null) {
                break missingId;
            }

            id = R.id.dobTextInputLayout;
            TextInputLayout dobTextInputLayout = ViewBindings.findChildViewById(rootView, id);
            if (dobTextInputLayout == null) {
                break missingId;
            }

            id = R.id.emailEditText;
            FormEditText emailEditText = ViewBindings.findChildViewById(rootView, id);
            if (emailEditText == null) {
                break missingId;
            }

            id = R.id.firstNameEditText;
            FormEditText firstNameEditText = ViewBindings.findChildViewById(rootView, id);
            if (firstNameEditText == null) {
                break missingId;
            }

            id = R.id.lastNameEditText;
            FormEditText lastNameEditText = ViewBindings.findChildViewById(rootView, id);
            if (lastNameEditText == null) {
                break missingId;
            }

            // Taken from rootView by a cast instead of a lookup, so id keeps the last name's value
            // and this step never leads to the missing-view error.
            ConstraintLayout linearLayout2 = (ConstraintLayout) rootView;

            id = R.id.passwordEditText;
            FormEditText passwordEditText = ViewBindings.findChildViewById(rootView, id);
            if (passwordEditText == null) {
                break missingId;
            }

            id = R.id.passwordTextInputLayout;
            FormPasswordTextInputLayout passwordTextInputLayout = ViewBindings.findChildViewById(rootView, id);
            if (passwordTextInputLayout == null) {
                break missingId;
            }

            id = R.id.phoneTextInputEditText;
            TextInputEditText phoneTextInputEditText = ViewBindings.findChildViewById(rootView, id);
            if (phoneTextInputEditText == null) {
                break missingId;
            }

            id = R.id.phoneTextInputLayout;
            TextInputLayout phoneTextInputLayout = ViewBindings.findChildViewById(rootView, id);
            if (phoneTextInputLayout == null) {
                break missingId;
            }

            id = R.id.scrollView;
            ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
            if (scrollView == null) {
                break missingId;
            }

            id = R.id.sign_up_form;
            FormLinearLayout signUpForm = ViewBindings.findChildViewById(rootView, id);
            if (signUpForm == null) {
                break missingId;
            }

            id = R.id.sign_up_sign_in_text;
            TextView signUpSignInText = ViewBindings.findChildViewById(rootView, id);
            if (signUpSignInText == null) {
                break missingId;
            }

            id = R.id.submitButton;
            Button submitButton = ViewBindings.findChildViewById(rootView, id);
            if (submitButton == null) {
                break missingId;
            }

            id = R.id.termsAndConditionsText;
            TextView termsAndConditionsText = ViewBindings.findChildViewById(rootView, id);
            if (termsAndConditionsText == null) {
                break missingId;
            }

            id = R.id.toolbar;
            Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }

            id = R.id.tooltip;
            PasswordTooltipView tooltip = ViewBindings.findChildViewById(rootView, id);
            if (tooltip == null) {
                break missingId;
            }

            // Reached only when all eighteen lookups succeeded; rootView is passed both as the
            // root and, through linearLayout2, as a named field.
            return new Te2UserFragmentRefSignUpBinding((ConstraintLayout) rootView, basicHeaderFieldTextView,
                    dealsAndCouponsCheckbox, dobTextInputEditText, dobTextInputLayout, emailEditText,
                    firstNameEditText, lastNameEditText, linearLayout2, passwordEditText,
                    passwordTextInputLayout, phoneTextInputEditText, phoneTextInputLayout, scrollView,
                    signUpForm, signUpSignInText, submitButton, termsAndConditionsText, toolbar,
                    tooltip);
        }
        // getResourceName turns the numeric id into its readable resource name so the message
        // identifies the view; it throws Resources.NotFoundException if these resources do not
        // know the id.
        String missingId = rootView.getResources().getResourceName(id);
        // A layout lacking a required widget therefore fails at bind time with this exception
        // rather than later, when a field would be used.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
