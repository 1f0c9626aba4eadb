/*
 * Holds the divider, header text and link image of the header-with-link layout as typed fields.
 * inflate reads the layout and hands its root to bind, which looks up the three children in a
 * fixed order: divider, header text, then link image. The first child not found stops the lookup,
 * and its id names the view in the thrown exception, so later children are never searched.
 */
package com.example.qsmart.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.qsmart.R;

public final class FastTrackHeaderWithLinkBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View divider;

  @NonNull
  public final TextView textViewHeader;

  @NonNull
  public final ImageView textViewHeaderLink;

  private FastTrackHeaderWithLinkBinding(@NonNull ConstraintLayout rootView, @NonNull View divider,
      @NonNull TextView textViewHeader, @NonNull ImageView textViewHeaderLink) {
    this.rootView = rootView;
    this.divider = divider;
    this.textViewHeader = textViewHeader;
    this.textViewHeaderLink = textViewHeaderLink;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FastTrackHeaderWithLinkBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FastTrackHeaderWithLinkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fast_track_header_with_link, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FastTrackHeaderWithLinkBinding bind(@NonNull View rootView) {
    // A missing child leaves the block with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.divider;
      // findChildViewById searches the root's children rather than the root itself, so a divider
      // id set on the root view would not be found here.
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.textViewHeader;
      TextView textViewHeader = ViewBindings.findChildViewById(rootView, id);
      if (textViewHeader == null) {
        break missingId;
      }

      id = R.id.textViewHeaderLink;
      ImageView textViewHeaderLink = ViewBindings.findChildViewById(rootView, id);
      if (textViewHeaderLink == null) {
        break missingId;
      }

      return new FastTrackHeaderWithLinkBinding((ConstraintLayout) rootView, divider,
          textViewHeader, textViewHeaderLink);
    }
    // getResourceName turns the int id into a name of the form package:id/entry, for example
    // ending in id/textViewHeaderLink when the link image is absent, which makes the message
    // readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
