/*
 * View binding for the fast_track_empty_layout layout, holding the root ConstraintLayout, one
 * description text and one image. inflate builds the tree and passes it to bind, which finds both
 * children by ID and stores them through the private constructor. If either child is missing, bind
 * throws NullPointerException naming its resource ID.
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

public final class FastTrackEmptyLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView noTicketDescription;

  @NonNull
  public final ImageView noTicketImage;

  private FastTrackEmptyLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView noTicketDescription, @NonNull ImageView noTicketImage) {
    this.rootView = rootView;
    this.noTicketDescription = noTicketDescription;
    this.noTicketImage = noTicketImage;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FastTrackEmptyLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FastTrackEmptyLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params; attaching is done below, so bind always gets the
    // layout's own root. When attachToParent is true, parent must be non-null.
    View root = inflater.inflate(R.layout.fast_track_empty_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FastTrackEmptyLayoutBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // id is set before each lookup, so after a break it names the view that was missing.
    missingId: {
      id = R.id.no_ticket_description;
      TextView noTicketDescription = ViewBindings.findChildViewById(rootView, id);
      if (noTicketDescription == null) {
        break missingId;
      }

      id = R.id.no_ticket_image;
      ImageView noTicketImage = ViewBindings.findChildViewById(rootView, id);
      if (noTicketImage == null) {
        break missingId;
      }

      // Requires the layout's root to be a ConstraintLayout, or the cast throws.
      return new FastTrackEmptyLayoutBinding((ConstraintLayout) rootView, noTicketDescription,
          noTicketImage);
    }
    // Reached only through a break. For example, a missing no_ticket_image gives a message ending
    // in "id/no_ticket_image".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
