/*
 * Binds the fast track plugin's root view and, through nested bindings, the banner, list and
 * header sections below it. bind is the one point where the whole tree is checked: binding the
 * list section in turn binds its empty-state, error and shop sections, so one call validates
 * required views several levels down. The root is a FastTrackPluginView, which getRoot returns and
 * which is also held again as ticketPluginView. A missing view at any level surfaces as a
 * NullPointerException naming the first id not found in search order.
 */
package com.example.qsmart.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.qsmart.R;

import io.te2.qsmart.FastTrackPluginView;

public final class FastTrackPluginViewBinding implements ViewBinding {
  @NonNull
  private final FastTrackPluginView rootView;

  @NonNull
  public final FastTrackBannerViewBinding fastTrackBannerView;

  /**
   * Nested binding whose own fields include the error view binding, so this holder reaches three
   * levels of the layout.
   */
  @NonNull
  public final FastTrackListViewBinding fastTrackListView;

  @NonNull
  public final FastTrackHeaderWithLinkBinding headerFastTrack;

  @NonNull
  public final FrameLayout loadingView;

  /**
   * Same object as the root; bind assigns it by casting rather than by a lookup, so this field and
   * getRoot() return one instance.
   */
  @NonNull
  public final FastTrackPluginView ticketPluginView;

  @NonNull
  public final ConstraintLayout ticketsViewsContainer;

  private FastTrackPluginViewBinding(@NonNull FastTrackPluginView rootView,
      @NonNull FastTrackBannerViewBinding fastTrackBannerView,
      @NonNull FastTrackListViewBinding fastTrackListView,
      @NonNull FastTrackHeaderWithLinkBinding headerFastTrack, @NonNull FrameLayout loadingView,
      @NonNull FastTrackPluginView ticketPluginView,
      @NonNull ConstraintLayout ticketsViewsContainer) {
    this.rootView = rootView;
    this.fastTrackBannerView = fastTrackBannerView;
    this.fastTrackListView = fastTrackListView;
    this.headerFastTrack = headerFastTrack;
    this.loadingView = loadingView;
    this.ticketPluginView = ticketPluginView;
    this.ticketsViewsContainer = ticketsViewsContainer;
  }

  @Override
  @NonNull
  public FastTrackPluginView getRoot() {
    return rootView;
  }

  @NonNull
  public static FastTrackPluginViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FastTrackPluginViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflated root must be a FastTrackPluginView, because bind casts it and throws
    // ClassCastException otherwise.
    View root = inflater.inflate(R.layout.fast_track_plugin_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FastTrackPluginViewBinding bind(@NonNull View rootView) {
    // A missing child leaves the block with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.fast_track_banner_view;
      View fastTrackBannerView = ViewBindings.findChildViewById(rootView, id);
      if (fastTrackBannerView == null) {
        break missingId;
      }
      FastTrackBannerViewBinding binding_fastTrackBannerView = FastTrackBannerViewBinding.bind(fastTrackBannerView);

      id = R.id.fast_track_list_view;
      View fastTrackListView = ViewBindings.findChildViewById(rootView, id);
      if (fastTrackListView == null) {
        break missingId;
      }
      // If this nested bind throws, header_fast_track, loadingView and tickets_views_container are
      // never checked, so the reported id can lie deeper in the tree than a missing view at this
      // level.
      FastTrackListViewBinding binding_fastTrackListView = FastTrackListViewBinding.bind(fastTrackListView);

      id = R.id.header_fast_track;
      View headerFastTrack = ViewBindings.findChildViewById(rootView, id);
      if (headerFastTrack == null) {
        break missingId;
      }
      FastTrackHeaderWithLinkBinding binding_headerFastTrack = FastTrackHeaderWithLinkBinding.bind(headerFastTrack);

      id = R.id.loadingView;
      FrameLayout loadingView = ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }

      FastTrackPluginView ticketPluginView = (FastTrackPluginView) rootView;

      id = R.id.tickets_views_container;
      ConstraintLayout ticketsViewsContainer = ViewBindings.findChildViewById(rootView, id);
      if (ticketsViewsContainer == null) {
        break missingId;
      }

      return new FastTrackPluginViewBinding((FastTrackPluginView) rootView,
          binding_fastTrackBannerView, binding_fastTrackListView, binding_headerFastTrack,
          loadingView, ticketPluginView, ticketsViewsContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
