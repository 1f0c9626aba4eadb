/*
 * Binds the help tooltip layout: a title, a description and a dismiss text, all TextViews under a
 * ConstraintLayout root. Callers create it through inflate or bind and then work on the public
 * fields. The holder keeps only references and holds no other state. bind searches the ids in the
 * order dismiss, description, title, and reports the first one that is absent.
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

public final class FragmentFastTrackToolTipHelpBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView fastTrackTooltipDismiss;

  @NonNull
  public final TextView forUseTodayDescriptionTv;

  @NonNull
  public final TextView toolTipTitle;

  private FragmentFastTrackToolTipHelpBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView fastTrackTooltipDismiss, @NonNull TextView forUseTodayDescriptionTv,
      @NonNull TextView toolTipTitle) {
    this.rootView = rootView;
    this.fastTrackTooltipDismiss = fastTrackTooltipDismiss;
    this.forUseTodayDescriptionTv = forUseTodayDescriptionTv;
    this.toolTipTitle = toolTipTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentFastTrackToolTipHelpBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFastTrackToolTipHelpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attach set to false lets the layout use the parent's layout params
    // while the view stays detached until the addView below; when attachToParent is true, the
    // parent must be non-null.
    View root = inflater.inflate(R.layout.fragment_fast_track_tool_tip_help, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFastTrackToolTipHelpBinding bind(@NonNull View rootView) {
    // A missing child leaves the block with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.fast_track_tooltip_dismiss;
      TextView fastTrackTooltipDismiss = ViewBindings.findChildViewById(rootView, id);
      if (fastTrackTooltipDismiss == null) {
        break missingId;
      }

      id = R.id.for_use_today_description_tv;
      TextView forUseTodayDescriptionTv = ViewBindings.findChildViewById(rootView, id);
      if (forUseTodayDescriptionTv == null) {
        break missingId;
      }

      id = R.id.tool_tip_title;
      TextView toolTipTitle = ViewBindings.findChildViewById(rootView, id);
      if (toolTipTitle == null) {
        break missingId;
      }

      return new FragmentFastTrackToolTipHelpBinding((ConstraintLayout) rootView,
          fastTrackTooltipDismiss, forUseTodayDescriptionTv, toolTipTitle);
    }
    // For example, a layout missing only tool_tip_title passes the first two checks, leaves id at
    // R.id.tool_tip_title, and produces a message ending in id/tool_tip_title.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
