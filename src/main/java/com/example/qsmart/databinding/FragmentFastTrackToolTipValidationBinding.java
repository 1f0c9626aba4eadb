/*
 * Binds the validation tooltip layout, holding its title, description and dismiss text as TextView
 * fields. It checks the same dismiss and title ids as the help tooltip binding and differs only in
 * the description id it looks up, description_tv. bind looks the children up in order and throws
 * for the first one that is absent.
 */
package com.example.qsmart.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.qsmart.R;

public final class FragmentFastTrackToolTipValidationBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView descriptionTv;

  @NonNull
  public final TextView fastTrackTooltipDismiss;

  @NonNull
  public final TextView toolTipTitle;

  private FragmentFastTrackToolTipValidationBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView descriptionTv, @NonNull TextView fastTrackTooltipDismiss,
      @NonNull TextView toolTipTitle) {
    this.rootView = rootView;
    this.descriptionTv = descriptionTv;
    this.fastTrackTooltipDismiss = fastTrackTooltipDismiss;
    this.toolTipTitle = toolTipTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentFastTrackToolTipValidationBinding inflate(@NonNull LayoutInflater inflater) {
    // Single-argument form with no parent: the layout attributes on the XML root are not turned
    // into layout params, and the view is returned detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFastTrackToolTipValidationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_fast_track_tool_tip_validation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFastTrackToolTipValidationBinding bind(@NonNull View rootView) {
    // A missing child leaves the block with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.description_tv;
      // The search order matters only for the error message, because the first absent id in this
      // sequence is the one reported.
      TextView descriptionTv = ViewBindings.findChildViewById(rootView, id);
      if (descriptionTv == null) {
        break missingId;
      }

      id = R.id.fast_track_tooltip_dismiss;
      TextView fastTrackTooltipDismiss = ViewBindings.findChildViewById(rootView, id);
      if (fastTrackTooltipDismiss == null) {
        break missingId;
      }

      id = R.id.tool_tip_title;
      TextView toolTipTitle = ViewBindings.findChildViewById(rootView, id);
      if (toolTipTitle == null) {
        break missingId;
      }

      // Every argument reaching the constructor has passed its null check, which is what lets the
      // fields be marked NonNull.
      return new FragmentFastTrackToolTipValidationBinding((ConstraintLayout) rootView,
          descriptionTv, fastTrackTooltipDismiss, toolTipTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
