/*
 * Binds the guest recovery layout: two frame containers, a title and body text, and a full-screen
 * image view, all under a ConstraintLayout root. inflate reads fragment_guest_recovery and passes
 * its root to bind. bind checks the five children in field order and builds the holder only when
 * every one is present. The holder stores references only; callers read or update views through
 * its public final fields, and reach the root through getRoot.
 */
package com.example.qsmart.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.qsmart.R;

public final class FragmentGuestRecoveryBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout frameLayout2;

  @NonNull
  public final FrameLayout frameLayout3;

  @NonNull
  public final TextView guestRecoveryBody;

  @NonNull
  public final TextView guestRecoveryTitle;

  @NonNull
  public final ImageView ticketBarcodeFullscreenImageview;

  /**
   * Private constructor, reached only from bind after each argument has been found non-null.
   */
  private FragmentGuestRecoveryBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout frameLayout2, @NonNull FrameLayout frameLayout3,
      @NonNull TextView guestRecoveryBody, @NonNull TextView guestRecoveryTitle,
      @NonNull ImageView ticketBarcodeFullscreenImageview) {
    this.rootView = rootView;
    this.frameLayout2 = frameLayout2;
    this.frameLayout3 = frameLayout3;
    this.guestRecoveryBody = guestRecoveryBody;
    this.guestRecoveryTitle = guestRecoveryTitle;
    this.ticketBarcodeFullscreenImageview = ticketBarcodeFullscreenImageview;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentGuestRecoveryBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attaching, so the returned root is detached and the caller
    // must add it to a hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentGuestRecoveryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_guest_recovery, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentGuestRecoveryBinding bind(@NonNull View rootView) {
    // A missing child leaves the block with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.frameLayout2;
      // findChildViewById looks through the root's children, so a view carrying this id on the
      // root itself would not be found.
      FrameLayout frameLayout2 = ViewBindings.findChildViewById(rootView, id);
      if (frameLayout2 == null) {
        break missingId;
      }

      id = R.id.frameLayout3;
      FrameLayout frameLayout3 = ViewBindings.findChildViewById(rootView, id);
      if (frameLayout3 == null) {
        break missingId;
      }

      id = R.id.guest_recovery_body;
      TextView guestRecoveryBody = ViewBindings.findChildViewById(rootView, id);
      if (guestRecoveryBody == null) {
        break missingId;
      }

      id = R.id.guest_recovery_title;
      TextView guestRecoveryTitle = ViewBindings.findChildViewById(rootView, id);
      if (guestRecoveryTitle == null) {
        break missingId;
      }

      id = R.id.ticket_barcode_fullscreen_imageview;
      ImageView ticketBarcodeFullscreenImageview = ViewBindings.findChildViewById(rootView, id);
      if (ticketBarcodeFullscreenImageview == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a ConstraintLayout; otherwise it throws
      // ClassCastException instead of the NullPointerException below.
      return new FragmentGuestRecoveryBinding((ConstraintLayout) rootView, frameLayout2,
          frameLayout3, guestRecoveryBody, guestRecoveryTitle, ticketBarcodeFullscreenImageview);
    }
    // Example: with both frames and the body present but the title absent, id is
    // R.id.guest_recovery_title and the exception text ends in id/guest_recovery_title; the image
    // view is then never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
