/*
 * Binds the error layout's text and image children to typed fields, so callers can reach them
 * without doing their own lookups. Callers use one of the two inflate methods, which end in bind,
 * or call bind directly on a view that is already inflated. bind checks each required child and
 * then either builds the holder or throws. The holder keeps only view references, set once in the
 * private constructor.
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

public final class FastTrackErrorViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView fastTrackErrorText;

  @NonNull
  public final ImageView networkErrorImage;

  /**
   * Private, so instances come only from bind, which has already checked every argument for null.
   */
  private FastTrackErrorViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView fastTrackErrorText, @NonNull ImageView networkErrorImage) {
    this.rootView = rootView;
    this.fastTrackErrorText = fastTrackErrorText;
    this.networkErrorImage = networkErrorImage;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FastTrackErrorViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FastTrackErrorViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is passed as false here so the parent only supplies layout params, and
    // attaching is done by hand below; a true flag with a null parent fails at parent.addView with
    // a NullPointerException.
    View root = inflater.inflate(R.layout.fast_track_error_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FastTrackErrorViewBinding bind(@NonNull View rootView) {
    // A missing child leaves the block with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.fast_track_error_text;
      TextView fastTrackErrorText = ViewBindings.findChildViewById(rootView, id);
      if (fastTrackErrorText == null) {
        break missingId;
      }

      id = R.id.network_error_image;
      ImageView networkErrorImage = ViewBindings.findChildViewById(rootView, id);
      if (networkErrorImage == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the inflated root is not a ConstraintLayout.
      return new FastTrackErrorViewBinding((ConstraintLayout) rootView, fastTrackErrorText,
          networkErrorImage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
