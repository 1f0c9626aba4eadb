/*
 * Binds the pre-sign-in screen's layout to typed view references. inflate builds the view tree
 * from fragment_pre_sign_in and passes it to bind, which looks up each required child by id. bind
 * either returns a binding holding the root and all six children, or throws naming the first id it
 * could not find.
 */
package com.renvodex.android.te2.user.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.renvodex.android.te2.user.R;

public final class FragmentPreSignInBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, typed as the layout's NestedScrollView root.
   */
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final TextView headingTextView;

  @NonNull
  public final RecyclerView pluginRecyclerViewSignIn;

  @NonNull
  public final Button signInButton;

  @NonNull
  public final Button signUpButton;

  @NonNull
  public final ViewStub socialSignInViewStub;

  @NonNull
  public final TextView subtitleTextView;

  private FragmentPreSignInBinding(@NonNull NestedScrollView rootView,
      @NonNull TextView headingTextView, @NonNull RecyclerView pluginRecyclerViewSignIn,
      @NonNull Button signInButton, @NonNull Button signUpButton,
      @NonNull ViewStub socialSignInViewStub, @NonNull TextView subtitleTextView) {
    this.rootView = rootView;
    this.headingTextView = headingTextView;
    this.pluginRecyclerViewSignIn = pluginRecyclerViewSignIn;
    this.signInButton = signInButton;
    this.signUpButton = signUpButton;
    this.socialSignInViewStub = socialSignInViewStub;
    this.subtitleTextView = subtitleTextView;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPreSignInBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent, so the root is inflated without any parent's layout params and is left
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPreSignInBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false and adds the view by hand, so inflate returns the layout's
    // own root rather than the parent. Passing attachToParent true with a null parent throws
    // NullPointerException at addView.
    View root = inflater.inflate(R.layout.fragment_pre_sign_in, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPreSignInBinding bind(@NonNull View rootView) {
    int id;
    // The labelled block lets any failed lookup jump past the constructor call. id is set before
    // each lookup, so after a break it holds the id that was not found. For example, a missing
    // sign-up button leaves id at R.id.sign_up_button and skips the stub and subtitle lookups.
    missingId: {
      id = R.id.heading_text_view;
      TextView headingTextView = ViewBindings.findChildViewById(rootView, id);
      if (headingTextView == null) {
        break missingId;
      }

      id = R.id.plugin_recycler_view_sign_in;
      RecyclerView pluginRecyclerViewSignIn = ViewBindings.findChildViewById(rootView, id);
      if (pluginRecyclerViewSignIn == null) {
        break missingId;
      }

      id = R.id.sign_in_button;
      Button signInButton = ViewBindings.findChildViewById(rootView, id);
      if (signInButton == null) {
        break missingId;
      }

      id = R.id.sign_up_button;
      Button signUpButton = ViewBindings.findChildViewById(rootView, id);
      if (signUpButton == null) {
        break missingId;
      }

      id = R.id.socialSignInViewStub;
      ViewStub socialSignInViewStub = ViewBindings.findChildViewById(rootView, id);
      if (socialSignInViewStub == null) {
        break missingId;
      }

      id = R.id.subtitle_text_view;
      TextView subtitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (subtitleTextView == null) {
        break missingId;
      }

      // The cast assumes the view passed in is a NestedScrollView; any other root type throws
      // ClassCastException here even when every child is present.
      return new FragmentPreSignInBinding((NestedScrollView) rootView, headingTextView,
          pluginRecyclerViewSignIn, signInButton, signUpButton, socialSignInViewStub,
          subtitleTextView);
    }
    // Reached only through a break; it turns the failing id into its resource name for the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
