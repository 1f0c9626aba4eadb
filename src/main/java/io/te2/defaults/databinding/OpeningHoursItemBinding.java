/*
 * Wraps the opening_hours_item layout, holding direct references to its clock image and two text
 * views. The inflate overloads create the layout and then call bind, or callers can call bind on a
 * view they already have. bind looks up each child by ID and fails fast, naming the first one it
 * cannot find.
 */
package io.te2.defaults.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import io.te2.defaults.R;

public final class OpeningHoursItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView clock;

  @NonNull
  public final LinearLayout openingHours;

  @NonNull
  public final TextView tvIsOpen;

  @NonNull
  public final TextView tvOpenHours;

  private OpeningHoursItemBinding(@NonNull final LinearLayout rootView,
      @NonNull final ImageView clock, @NonNull final LinearLayout openingHours,
      @NonNull final TextView tvIsOpen, @NonNull final TextView tvOpenHours) {
    this.rootView = rootView;
    this.clock = clock;
    this.openingHours = openingHours;
    this.tvIsOpen = tvIsOpen;
    this.tvOpenHours = tvOpenHours;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OpeningHoursItemBinding inflate(@NonNull final LayoutInflater inflater) {
    // Passes a null parent and false, so the returned root is not attached and gets no layout
    // params from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OpeningHoursItemBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // Inflates with attach set to false so the call returns the new root rather than the parent;
    // attaching, when requested, is done afterwards by addView.
    final View root = inflater.inflate(R.layout.opening_hours_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OpeningHoursItemBinding bind(@NonNull final View rootView) {
    // Each lookup records its ID in `id` so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.clock;
      final ImageView clock = ViewBindings.findChildViewById(rootView, id);
      if (clock == null) {
        break missingId;
      }

      // No lookup is done here: the root itself is used, so the root must be a LinearLayout or
      // this cast throws ClassCastException.
      final LinearLayout openingHours = (LinearLayout) rootView;

      id = R.id.tvIsOpen;
      final TextView tvIsOpen = ViewBindings.findChildViewById(rootView, id);
      if (tvIsOpen == null) {
        break missingId;
      }

      id = R.id.tvOpenHours;
      final TextView tvOpenHours = ViewBindings.findChildViewById(rootView, id);
      if (tvOpenHours == null) {
        break missingId;
      }

      return new OpeningHoursItemBinding((LinearLayout) rootView, clock, openingHours, tvIsOpen,
          tvOpenHours);
    }
    // Reached only through a break, so id still holds the ID that failed; for example, if clock is
    // found but tvIsOpen is not, the message names tvIsOpen's resource.
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
