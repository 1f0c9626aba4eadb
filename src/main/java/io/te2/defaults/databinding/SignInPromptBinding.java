/*
 * Binds the sign_in_prompt layout, whose views are added straight into a caller-supplied parent
 * rather than under a root of their own. inflate adds the layout's views to the parent and then
 * binds the parent itself, so getRoot returns that parent. bind can also be called directly on any
 * view that contains the four required children. It throws a NullPointerException naming the first
 * child it cannot find.
 */
package io.te2.defaults.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import io.te2.defaults.R;
import io.te2.defaults.views.InterceptableCardView;

import java.util.Objects;

public final class SignInPromptBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final Button dismissButton;

  @NonNull
  public final FrameLayout fragmentContainerSignIn;

  @NonNull
  public final View overlayView;

  @NonNull
  public final InterceptableCardView signInContainer;

  private SignInPromptBinding(@NonNull final View rootView, @NonNull final Button dismissButton,
      @NonNull final FrameLayout fragmentContainerSignIn, @NonNull final View overlayView,
      @NonNull final InterceptableCardView signInContainer) {
    this.rootView = rootView;
    this.dismissButton = dismissButton;
    this.fragmentContainerSignIn = fragmentContainerSignIn;
    this.overlayView = overlayView;
    this.signInContainer = signInContainer;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static SignInPromptBinding inflate(@NonNull final LayoutInflater inflater,
      @NonNull final ViewGroup parent) {
    // A parent is required because the layout's views have nowhere else to go; a null parent fails
    // at once with the message "parent".
    Objects.requireNonNull(parent, "parent");
    // The two-argument inflate attaches the new views to parent, so its return value is not
    // needed.
    inflater.inflate(R.layout.sign_in_prompt, parent);
    // Binds the parent, not a new root, so the binding's root is the caller's own view.
    return bind(parent);
  }

  @NonNull
  public static SignInPromptBinding bind(@NonNull final View rootView) {
    // Each lookup records its ID in `id` so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.dismiss_button;
      final Button dismissButton = ViewBindings.findChildViewById(rootView, id);
      if (dismissButton == null) {
        break missingId;
      }

      id = R.id.fragment_container_sign_in;
      final FrameLayout fragmentContainerSignIn = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainerSignIn == null) {
        break missingId;
      }

      id = R.id.overlay_view;
      final View overlayView = ViewBindings.findChildViewById(rootView, id);
      if (overlayView == null) {
        break missingId;
      }

      id = R.id.sign_in_container;
      final InterceptableCardView signInContainer = ViewBindings.findChildViewById(rootView, id);
      if (signInContainer == null) {
        break missingId;
      }

      // Built only after all four lookups succeed. rootView is never cast, so any View type is
      // accepted as the root.
      return new SignInPromptBinding(rootView, dismissButton, fragmentContainerSignIn, overlayView,
          signInContainer);
    }
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
