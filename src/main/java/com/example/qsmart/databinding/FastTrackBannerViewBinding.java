/*
 * View binding for the fast_track_banner_view layout. It holds the root ConstraintLayout, three
 * link text views, a description text and an image. inflate builds the tree and passes it to bind.
 * bind looks up the five children by ID in a fixed order and throws NullPointerException naming
 * the first one it cannot find; otherwise the private constructor stores them in final fields.
 * Callers then use the public fields and getRoot instead of searching the tree again.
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

public final class FastTrackBannerViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView linkToMovieWorld;

  @NonNull
  public final TextView linkToSeaWorld;

  @NonNull
  public final TextView linkToWetNWild;

  @NonNull
  public final TextView noPreferencesDescription;

  @NonNull
  public final ImageView noPreferencesImage;

  /**
   * Private so that instances come only from bind, after every child has been found.
   */
  private FastTrackBannerViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView linkToMovieWorld, @NonNull TextView linkToSeaWorld,
      @NonNull TextView linkToWetNWild, @NonNull TextView noPreferencesDescription,
      @NonNull ImageView noPreferencesImage) {
    this.rootView = rootView;
    this.linkToMovieWorld = linkToMovieWorld;
    this.linkToSeaWorld = linkToSeaWorld;
    this.linkToWetNWild = linkToWetNWild;
    this.noPreferencesDescription = noPreferencesDescription;
    this.noPreferencesImage = noPreferencesImage;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FastTrackBannerViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FastTrackBannerViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here. Attaching is done separately below so that bind
    // always receives the layout's own root and not the parent.
    View root = inflater.inflate(R.layout.fast_track_banner_view, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FastTrackBannerViewBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // id is assigned before each lookup, so after a break it still holds the ID that was missing,
    // and the message below reports it.
    missingId: {
      id = R.id.link_to_movie_world;
      TextView linkToMovieWorld = ViewBindings.findChildViewById(rootView, id);
      if (linkToMovieWorld == null) {
        break missingId;
      }

      id = R.id.link_to_sea_world;
      TextView linkToSeaWorld = ViewBindings.findChildViewById(rootView, id);
      if (linkToSeaWorld == null) {
        break missingId;
      }

      id = R.id.link_to_wet_n_wild;
      TextView linkToWetNWild = ViewBindings.findChildViewById(rootView, id);
      if (linkToWetNWild == null) {
        break missingId;
      }

      id = R.id.no_preferences_description;
      TextView noPreferencesDescription = ViewBindings.findChildViewById(rootView, id);
      if (noPreferencesDescription == null) {
        break missingId;
      }

      id = R.id.no_preferences_image;
      ImageView noPreferencesImage = ViewBindings.findChildViewById(rootView, id);
      if (noPreferencesImage == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a ConstraintLayout; any other root type throws
      // ClassCastException.
      return new FastTrackBannerViewBinding((ConstraintLayout) rootView, linkToMovieWorld,
          linkToSeaWorld, linkToWetNWild, noPreferencesDescription, noPreferencesImage);
    }
    // Reached only through a break. The ID becomes its resource name: for example, a missing
    // no_preferences_image gives a name ending in "id/no_preferences_image".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
