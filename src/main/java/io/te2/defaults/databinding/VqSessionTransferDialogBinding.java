/*
 * View binding for the session transfer dialog layout. bind looks up each required child by id
 * once and keeps typed references in final fields, and both inflate overloads end in bind. The
 * root ConstraintLayout doubles as vqTransferLayout, so both fields hold the same object. Any id
 * missing from the layout stops bind with an exception that names it, so the layout and this class
 * must change together.
 */
package io.te2.defaults.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import io.te2.defaults.R;

/**
 * Binds the views of layout vq_session_transfer_dialog.xml by id.
 */
public final class VqSessionTransferDialogBinding implements ViewBinding {
  /**
   * The same object as vqTransferLayout; getRoot returns it.
   */
  @NonNull
  private final androidx.constraintlayout.widget.ConstraintLayout rootView;

  @NonNull
  public final androidx.constraintlayout.widget.ConstraintLayout vqTransferLayout;

  @NonNull
  public final androidx.appcompat.widget.Toolbar toolbar;

  @NonNull
  public final android.widget.TextView vqTransferDescriptionTv;

  /**
   * Found before the minus, counter and plus texts that follow it in bind.
   */
  @NonNull
  public final android.widget.LinearLayout r1VqmCounterRow;

  @NonNull
  public final android.widget.TextView vqmOptionMinusTv;

  @NonNull
  public final android.widget.TextView vqmCounterTv;

  @NonNull
  public final android.widget.TextView vqmOptionPlusTv;

  @NonNull
  public final com.renvodex.te2.core.form.FormTextInputLayout vqTransferEmailLayout;

  @NonNull
  public final android.widget.Button vqTransferCtaButton;

  /**
   * The binding leaves the progress bar's visibility as the layout declares it.
   */
  @NonNull
  public final android.widget.ProgressBar vqTransferProgressBar;

  /**
   * Private, so instances come only from bind, after every view was found.
   */
  private VqSessionTransferDialogBinding(@NonNull androidx.constraintlayout.widget.ConstraintLayout rootView, @NonNull androidx.constraintlayout.widget.ConstraintLayout vqTransferLayout, @NonNull androidx.appcompat.widget.Toolbar toolbar, @NonNull android.widget.TextView vqTransferDescriptionTv, @NonNull android.widget.LinearLayout r1VqmCounterRow, @NonNull android.widget.TextView vqmOptionMinusTv, @NonNull android.widget.TextView vqmCounterTv, @NonNull android.widget.TextView vqmOptionPlusTv, @NonNull com.renvodex.te2.core.form.FormTextInputLayout vqTransferEmailLayout, @NonNull android.widget.Button vqTransferCtaButton, @NonNull android.widget.ProgressBar vqTransferProgressBar) {
    this.rootView = rootView;
    this.vqTransferLayout = vqTransferLayout;
    this.toolbar = toolbar;
    this.vqTransferDescriptionTv = vqTransferDescriptionTv;
    this.r1VqmCounterRow = r1VqmCounterRow;
    this.vqmOptionMinusTv = vqmOptionMinusTv;
    this.vqmCounterTv = vqmCounterTv;
    this.vqmOptionPlusTv = vqmOptionPlusTv;
    this.vqTransferEmailLayout = vqTransferEmailLayout;
    this.vqTransferCtaButton = vqTransferCtaButton;
    this.vqTransferProgressBar = vqTransferProgressBar;
  }

  @Override
  @NonNull
  public androidx.constraintlayout.widget.ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * With a null parent, the root's layout_ attributes are not applied.
   */
  @NonNull
  public static VqSessionTransferDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VqSessionTransferDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false so the parent only supplies layout params; the addView below does the
    // attaching and needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.vq_session_transfer_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VqSessionTransferDialogBinding bind(@NonNull View rootView) {
    int id;
    // A labelled block: each lookup stores its id first, so a break leaves id naming the first
    // missing view, and control falls to the throw after the block.
    missingId: {
      // The root itself serves as this field; a root of another class throws ClassCastException
      // here, before any lookup.
      androidx.constraintlayout.widget.ConstraintLayout vqTransferLayout = (androidx.constraintlayout.widget.ConstraintLayout) rootView;

      id = R.id.toolbar;
      // findChildViewById searches below the root, never the root itself.
      androidx.appcompat.widget.Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.vq_transfer_description_tv;
      android.widget.TextView vqTransferDescriptionTv = ViewBindings.findChildViewById(rootView, id);
      if (vqTransferDescriptionTv == null) {
        break missingId;
      }

      id = R.id.r1_vqm_counter_row;
      android.widget.LinearLayout r1VqmCounterRow = ViewBindings.findChildViewById(rootView, id);
      if (r1VqmCounterRow == null) {
        break missingId;
      }

      id = R.id.vqm_option_minus_tv;
      android.widget.TextView vqmOptionMinusTv = ViewBindings.findChildViewById(rootView, id);
      if (vqmOptionMinusTv == null) {
        break missingId;
      }

      id = R.id.vqm_counter_tv;
      android.widget.TextView vqmCounterTv = ViewBindings.findChildViewById(rootView, id);
      if (vqmCounterTv == null) {
        break missingId;
      }

      id = R.id.vqm_option_plus_tv;
      android.widget.TextView vqmOptionPlusTv = ViewBindings.findChildViewById(rootView, id);
      if (vqmOptionPlusTv == null) {
        break missingId;
      }

      id = R.id.vq_transfer_email_layout;
      com.renvodex.te2.core.form.FormTextInputLayout vqTransferEmailLayout = ViewBindings.findChildViewById(rootView, id);
      if (vqTransferEmailLayout == null) {
        break missingId;
      }

      id = R.id.vq_transfer_cta_button;
      android.widget.Button vqTransferCtaButton = ViewBindings.findChildViewById(rootView, id);
      if (vqTransferCtaButton == null) {
        break missingId;
      }

      id = R.id.vq_transfer_progress_bar;
      android.widget.ProgressBar vqTransferProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (vqTransferProgressBar == null) {
        break missingId;
      }

      // Reached only when all nine lookups succeeded.
      return new VqSessionTransferDialogBinding((androidx.constraintlayout.widget.ConstraintLayout) rootView, vqTransferLayout, toolbar, vqTransferDescriptionTv, r1VqmCounterRow, vqmOptionMinusTv, vqmCounterTv, vqmOptionPlusTv, vqTransferEmailLayout, vqTransferCtaButton, vqTransferProgressBar);
    }
    // getResourceName gives the full name, for example one ending in id/vq_transfer_email_layout,
    // so the message says which view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
