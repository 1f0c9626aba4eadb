/*
 * Binds shop_fast_track_view to its one required child, the link text view, under a LinearLayout
 * root. inflate creates the tree and passes it to bind. bind throws a NullPointerException naming
 * the id when the child is absent.
 */
package com.example.qsmart.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.qsmart.R;

/**
 * Holds the views of the shop_fast_track_view layout.
 */
public final class ShopFastTrackViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView textViewLink;

  private ShopFastTrackViewBinding(@NonNull LinearLayout rootView, @NonNull TextView textViewLink) {
    this.rootView = rootView;
    this.textViewLink = textViewLink;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ShopFastTrackViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ShopFastTrackViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached, then adds the view to the parent if asked. A null parent with
    // attachToParent true fails at addView.
    View root = inflater.inflate(R.layout.shop_fast_track_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ShopFastTrackViewBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The id is set before the lookup so the error below can name it.
      id = R.id.textViewLink;
      TextView textViewLink = ViewBindings.findChildViewById(rootView, id);
      if (textViewLink == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a LinearLayout.
      return new ShopFastTrackViewBinding((LinearLayout) rootView, textViewLink);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
