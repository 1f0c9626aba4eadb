/*
 * Binds the guest profile layout to typed references for its root and twenty-two children. inflate
 * builds the tree from te2_user_fragment_guest_profile and calls bind, which looks up each child
 * by id in the same order the constructor takes them. One child is an included layout, so it is
 * stored as its own ViewDividerBinding rather than as a View. A missing id stops the lookups and
 * throws with that id's resource name. Otherwise the constructor stores every reference in a final
 * field that callers read directly.
 */
package com.renvodex.android.te2.user.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.renvodex.android.te2.user.R;
import com.renvodex.te2.core.view.CustomTextView;

public final class Te2UserFragmentGuestProfileBinding implements ViewBinding {
  /**
   * Private; callers reach it through getRoot, which returns it typed as RelativeLayout.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ConstraintLayout credentialLayout;

  /**
   * Holds the binding for the included divider layout, not the View found under R.id.divider.
   */
  @NonNull
  public final ViewDividerBinding divider;

  @NonNull
  public final ImageView dobHelp;

  @NonNull
  public final TextInputEditText dobTextInputEditText;

  @NonNull
  public final TextInputLayout dobTextInputLayout;

  @NonNull
  public final TextView editPasswordLink;

  @NonNull
  public final TextView emailFieldHeaderText;

  @NonNull
  public final TextView emailFieldText;

  @NonNull
  public final TextInputEditText firstNameEditText;

  @NonNull
  public final TextInputLayout firstNameInputLayout;

  @NonNull
  public final CardView footerView;

  @NonNull
  public final TextInputEditText lastNameEditText;

  @NonNull
  public final ImageView lastNameHelp;

  @NonNull
  public final TextInputLayout lastNameInputLayout;

  @NonNull
  public final ImageView nameHelp;

  @NonNull
  public final TextView passwordFieldHeaderText;

  @NonNull
  public final TextView passwordFieldText;

  @NonNull
  public final TextInputEditText phoneTextInputEditText;

  @NonNull
  public final TextInputLayout phoneTextInputLayout;

  @NonNull
  public final Button saveButton;

  @NonNull
  public final ScrollView scrollView;

  /**
   * Typed with the core module's CustomTextView, so the view at this id must be that class or a
   * subclass, or the typed assignment in bind throws ClassCastException.
   */
  @NonNull
  public final CustomTextView signedInWithFBText;

  private Te2UserFragmentGuestProfileBinding(@NonNull RelativeLayout rootView,
      @NonNull ConstraintLayout credentialLayout, @NonNull ViewDividerBinding divider,
      @NonNull ImageView dobHelp, @NonNull TextInputEditText dobTextInputEditText,
      @NonNull TextInputLayout dobTextInputLayout, @NonNull TextView editPasswordLink,
      @NonNull TextView emailFieldHeaderText, @NonNull TextView emailFieldText,
      @NonNull TextInputEditText firstNameEditText, @NonNull TextInputLayout firstNameInputLayout,
      @NonNull CardView footerView, @NonNull TextInputEditText lastNameEditText,
      @NonNull ImageView lastNameHelp, @NonNull TextInputLayout lastNameInputLayout,
      @NonNull ImageView nameHelp, @NonNull TextView passwordFieldHeaderText,
      @NonNull TextView passwordFieldText, @NonNull TextInputEditText phoneTextInputEditText,
      @NonNull TextInputLayout phoneTextInputLayout, @NonNull Button saveButton,
      @NonNull ScrollView scrollView, @NonNull CustomTextView signedInWithFBText) {
    this.rootView = rootView;
    this.credentialLayout = credentialLayout;
    this.divider = divider;
    this.dobHelp = dobHelp;
    this.dobTextInputEditText = dobTextInputEditText;
    this.dobTextInputLayout = dobTextInputLayout;
    this.editPasswordLink = editPasswordLink;
    this.emailFieldHeaderText = emailFieldHeaderText;
    this.emailFieldText = emailFieldText;
    this.firstNameEditText = firstNameEditText;
    this.firstNameInputLayout = firstNameInputLayout;
    this.footerView = footerView;
    this.lastNameEditText = lastNameEditText;
    this.lastNameHelp = lastNameHelp;
    this.lastNameInputLayout = lastNameInputLayout;
    this.nameHelp = nameHelp;
    this.passwordFieldHeaderText = passwordFieldHeaderText;
    this.passwordFieldText = passwordFieldText;
    this.phoneTextInputEditText = phoneTextInputEditText;
    this.phoneTextInputLayout = phoneTextInputLayout;
    this.saveButton = saveButton;
    this.scrollView = scrollView;
    this.signedInWithFBText = signedInWithFBText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static Te2UserFragmentGuestProfileBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent, so the root gets no parent layout params and stays detached until the
    // caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static Te2UserFragmentGuestProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false and attaches by hand, so the return value is always this
    // layout's root. A null parent combined with attachToParent true fails at addView with
    // NullPointerException.
    View root = inflater.inflate(R.layout.te2_user_fragment_guest_profile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static Te2UserFragmentGuestProfileBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup writes id first and breaks on null, so id names the first missing view. For
    // example, if last_name_help is absent, id stays R.id.last_name_help, the nine lookups after
    // it (lastNameInputLayout through signedInWithFBText) never run, and the message names that
    // id.
    missingId: {
      id = R.id.credentialLayout;
      ConstraintLayout credentialLayout = ViewBindings.findChildViewById(rootView, id);
      if (credentialLayout == null) {
        break missingId;
      }

      id = R.id.divider;
      // Fetched as a plain View because it is the root of an included layout; it is null-checked
      // before being handed to the nested binding.
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }
      // Wraps the included layout's root in its own binding, which is what the divider field
      // stores and what the constructor receives.
      ViewDividerBinding dividerBinding = ViewDividerBinding.bind(divider);

      // Ids here mix snake_case and camelCase while the fields are all camelCase, so search the
      // layout XML for the id written in each lookup rather than the field name.
      id = R.id.dob_help;
      ImageView dobHelp = ViewBindings.findChildViewById(rootView, id);
      if (dobHelp == null) {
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

      id = R.id.editPasswordLink;
      TextView editPasswordLink = ViewBindings.findChildViewById(rootView, id);
      if (editPasswordLink == null) {
        break missingId;
      }

      id = R.id.emailFieldHeaderText;
      TextView emailFieldHeaderText = ViewBindings.findChildViewById(rootView, id);
      if (emailFieldHeaderText == null) {
        break missingId;
      }

      id = R.id.emailFieldText;
      TextView emailFieldText = ViewBindings.findChildViewById(rootView, id);
      if (emailFieldText == null) {
        break missingId;
      }

      id = R.id.firstNameEditText;
      TextInputEditText firstNameEditText = ViewBindings.findChildViewById(rootView, id);
      if (firstNameEditText == null) {
        break missingId;
      }

      id = R.id.firstNameInputLayout;
      TextInputLayout firstNameInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (firstNameInputLayout == null) {
        break missingId;
      }

      id = R.id.footerView;
      CardView footerView = ViewBindings.findChildViewById(rootView, id);
      if (footerView == null) {
        break missingId;
      }

      // The name group is split across the first-name and last-name lookups above and below. Each
      // lookup stands alone, so their order only decides which missing id gets reported first.
      id = R.id.lastNameEditText;
      TextInputEditText lastNameEditText = ViewBindings.findChildViewById(rootView, id);
      if (lastNameEditText == null) {
        break missingId;
      }

      id = R.id.last_name_help;
      ImageView lastNameHelp = ViewBindings.findChildViewById(rootView, id);
      if (lastNameHelp == null) {
        break missingId;
      }

      id = R.id.lastNameInputLayout;
      TextInputLayout lastNameInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (lastNameInputLayout == null) {
        break missingId;
      }

      id = R.id.name_help;
      ImageView nameHelp = ViewBindings.findChildViewById(rootView, id);
      if (nameHelp == null) {
        break missingId;
      }

      id = R.id.passwordFieldHeaderText;
      TextView passwordFieldHeaderText = ViewBindings.findChildViewById(rootView, id);
      if (passwordFieldHeaderText == null) {
        break missingId;
      }

      id = R.id.passwordFieldText;
      TextView passwordFieldText = ViewBindings.findChildViewById(rootView, id);
      if (passwordFieldText == null) {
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

      id = R.id.saveButton;
      Button saveButton = ViewBindings.findChildViewById(rootView, id);
      if (saveButton == null) {
        break missingId;
      }

      // This ScrollView is a child; the root is the RelativeLayout, so getRoot does not return the
      // scrolling container.
      id = R.id.scrollView;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      // Last lookup; reaching the constructor below means all twenty-two children were found.
      id = R.id.signedInWithFBText;
      CustomTextView signedInWithFBText = ViewBindings.findChildViewById(rootView, id);
      if (signedInWithFBText == null) {
        break missingId;
      }

      // The cast is the only check on the root's type; a root that is not a RelativeLayout throws
      // ClassCastException here even after every lookup succeeds.
      return new Te2UserFragmentGuestProfileBinding((RelativeLayout) rootView, credentialLayout,
          dividerBinding, dobHelp, dobTextInputEditText, dobTextInputLayout, editPasswordLink,
          emailFieldHeaderText, emailFieldText, firstNameEditText, firstNameInputLayout, footerView,
          lastNameEditText, lastNameHelp, lastNameInputLayout, nameHelp, passwordFieldHeaderText,
          passwordFieldText, phoneTextInputEditText, phoneTextInputLayout, saveButton, scrollView,
          signedInWithFBText);
    }
    // Reached only through a break; it converts the failing id to its resource name for the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
