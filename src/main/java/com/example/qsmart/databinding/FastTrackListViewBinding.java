/*
 * Binds the list section: two dividers, a recycler view, and three included sections that each get
 * their own nested binding. bind walks the ids in a fixed order and calls each included section's
 * own bind right after finding that section's root. A missing inner child therefore throws from
 * the nested bind before later siblings are checked. The holder exposes the nested bindings, so
 * callers reach, for example, the error text through fastTrackErrorView.fastTrackErrorText. The
 * root itself is exposed twice, through getRoot and passesListView.
 */
package com.example.qsmart.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.qsmart.R;

public final class FastTrackListViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final View bottomDivider;

  /**
   * Nested binding of an included layout; its own fields were checked before this holder was
   * built.
   */
  @NonNull
  public final FastTrackEmptyLayoutBinding fastTrackEmptyStateLayout;

  @NonNull
  public final FastTrackErrorViewBinding fastTrackErrorView;

  /**
   * Same object as the root returned by getRoot(); bind fills it by casting the root rather than
   * by a lookup.
   */
  @NonNull
  public final LinearLayout passesListView;

  @NonNull
  public final RecyclerView recyclerViewFastTrack;

  @NonNull
  public final ShopFastTrackViewBinding shopFastTrackView;

  @NonNull
  public final View topDivider;

  private FastTrackListViewBinding(@NonNull LinearLayout rootView, @NonNull View bottomDivider,
      @NonNull FastTrackEmptyLayoutBinding fastTrackEmptyStateLayout,
      @NonNull FastTrackErrorViewBinding fastTrackErrorView,
      @NonNull LinearLayout passesListView, @NonNull RecyclerView recyclerViewFastTrack,
      @NonNull ShopFastTrackViewBinding shopFastTrackView, @NonNull View topDivider) {
    this.rootView = rootView;
    this.bottomDivider = bottomDivider;
    this.fastTrackEmptyStateLayout = fastTrackEmptyStateLayout;
    this.fastTrackErrorView = fastTrackErrorView;
    this.passesListView = passesListView;
    this.recyclerViewFastTrack = recyclerViewFastTrack;
    this.shopFastTrackView = shopFastTrackView;
    this.topDivider = topDivider;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FastTrackListViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FastTrackListViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fast_track_list_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FastTrackListViewBinding bind(@NonNull View rootView) {
    // A missing child leaves the block with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.bottom_divider;
      View bottomDivider = ViewBindings.findChildViewById(rootView, id);
      if (bottomDivider == null) {
        break missingId;
      }

      id = R.id.fast_track_empty_state_layout;
      View fastTrackEmptyStateLayout = ViewBindings.findChildViewById(rootView, id);
      if (fastTrackEmptyStateLayout == null) {
        break missingId;
      }
      // Binding the include here means its inner children are checked now; if one is missing,
      // FastTrackEmptyLayoutBinding.bind throws, and the checks for the error view, recycler and
      // shop view below never run.
      FastTrackEmptyLayoutBinding binding_fastTrackEmptyStateLayout = FastTrackEmptyLayoutBinding.bind(fastTrackEmptyStateLayout);

      id = R.id.fast_track_error_view;
      View fastTrackErrorView = ViewBindings.findChildViewById(rootView, id);
      if (fastTrackErrorView == null) {
        break missingId;
      }
      FastTrackErrorViewBinding binding_fastTrackErrorView = FastTrackErrorViewBinding.bind(fastTrackErrorView);

      // This field is the root itself, so it needs no null check; the cast throws
      // ClassCastException when the root is not a LinearLayout.
      LinearLayout passesListView = (LinearLayout) rootView;

      id = R.id.recyclerView_fast_track;
      RecyclerView recyclerViewFastTrack = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewFastTrack == null) {
        break missingId;
      }

      id = R.id.shop_fast_track_view;
      View shopFastTrackView = ViewBindings.findChildViewById(rootView, id);
      if (shopFastTrackView == null) {
        break missingId;
      }
      ShopFastTrackViewBinding binding_shopFastTrackView = ShopFastTrackViewBinding.bind(shopFastTrackView);

      id = R.id.top_divider;
      View topDivider = ViewBindings.findChildViewById(rootView, id);
      if (topDivider == null) {
        break missingId;
      }

      return new FastTrackListViewBinding((LinearLayout) rootView, bottomDivider,
          binding_fastTrackEmptyStateLayout, binding_fastTrackErrorView, passesListView,
          recyclerViewFastTrack, binding_shopFastTrackView, topDivider);
    }
    // Example: if every child before recyclerView_fast_track is present but the recycler is not,
    // id still holds R.id.recyclerView_fast_track, and the message ends with that entry name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
