/*
 * Holds typed references to the customize item screen's views, with the root ConstraintLayout
 * returned by getRoot. They include an AppBarLayout with a CollapsingToolbarLayout, a Toolbar, an
 * ImageView, a RecyclerView, a Button inside its own ConstraintLayout, a FrameLayout and a plain
 * View. inflate builds the tree from the layout resource and passes it to bind. bind finds nine
 * children by id in a fixed order and stops at the first one missing, throwing a
 * NullPointerException that names its resource. Each field is assigned once in the private
 * constructor and never changes.
 */
package te2.io.commerce.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import te2.io.commerce.R;

public final class CustomizeItemFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final Button applyToOrderButton;

  @NonNull
  public final ConstraintLayout applyToOrderLayout;

  @NonNull
  public final FrameLayout bundleProgressBar;

  @NonNull
  public final CollapsingToolbarLayout collapsingToolbar;

  @NonNull
  public final RecyclerView customizeOrderRv;

  @NonNull
  public final Toolbar customizeToolbar;

  @NonNull
  public final ImageView menuItemImage;

  /**
   * Found under R.id.view with no narrower type, so only View methods are available without a
   * cast.
   */
  @NonNull
  public final View view;

  /**
   * Private, so instances come only from bind, after every view has been found.
   */
  private CustomizeItemFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppBarLayout appBarLayout, @NonNull Button applyToOrderButton,
      @NonNull ConstraintLayout applyToOrderLayout, @NonNull FrameLayout bundleProgressBar,
      @NonNull CollapsingToolbarLayout collapsingToolbar, @NonNull RecyclerView customizeOrderRv,
      @NonNull Toolbar customizeToolbar, @NonNull ImageView menuItemImage, @NonNull View view) {
    this.rootView = rootView;
    this.appBarLayout = appBarLayout;
    this.applyToOrderButton = applyToOrderButton;
    this.applyToOrderLayout = applyToOrderLayout;
    this.bundleProgressBar = bundleProgressBar;
    this.collapsingToolbar = collapsingToolbar;
    this.customizeOrderRv = customizeOrderRv;
    this.customizeToolbar = customizeToolbar;
    this.menuItemImage = menuItemImage;
    this.view = view;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomizeItemFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustomizeItemFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the new root is returned, then attaches it only when asked;
    // true with a null parent throws NullPointerException.
    View root = inflater.inflate(R.layout.customize_item_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomizeItemFragmentBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup first stores its id, so breaking out of this labelled block on a null result
    // leaves the id of the missing view for the message below.
    missingId: {
      id = R.id.app_bar_layout;
      // findChildViewById searches the views under rootView and returns the match typed to the
      // local variable, or null when absent.
      AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.apply_to_order_button;
      Button applyToOrderButton = ViewBindings.findChildViewById(rootView, id);
      if (applyToOrderButton == null) {
        break missingId;
      }

      id = R.id.apply_to_order_layout;
      ConstraintLayout applyToOrderLayout = ViewBindings.findChildViewById(rootView, id);
      if (applyToOrderLayout == null) {
        break missingId;
      }

      id = R.id.bundleProgressBar;
      FrameLayout bundleProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (bundleProgressBar == null) {
        break missingId;
      }

      id = R.id.collapsing_toolbar;
      CollapsingToolbarLayout collapsingToolbar = ViewBindings.findChildViewById(rootView, id);
      if (collapsingToolbar == null) {
        break missingId;
      }

      id = R.id.customize_order_rv;
      RecyclerView customizeOrderRv = ViewBindings.findChildViewById(rootView, id);
      if (customizeOrderRv == null) {
        break missingId;
      }

      id = R.id.customize_toolbar;
      Toolbar customizeToolbar = ViewBindings.findChildViewById(rootView, id);
      if (customizeToolbar == null) {
        break missingId;
      }

      // The lookups follow the constructor's parameter order, so the first missing id in this
      // order is the one reported even if several are absent.
      id = R.id.menuItemImage;
      ImageView menuItemImage = ViewBindings.findChildViewById(rootView, id);
      if (menuItemImage == null) {
        break missingId;
      }

      id = R.id.view;
      View view = ViewBindings.findChildViewById(rootView, id);
      if (view == null) {
        break missingId;
      }

      // rootView is cast to ConstraintLayout only here, after all nine lookups succeed; a root of
      // another type throws ClassCastException.
      return new CustomizeItemFragmentBinding((ConstraintLayout) rootView, appBarLayout,
          applyToOrderButton, applyToOrderLayout, bundleProgressBar, collapsingToolbar,
          customizeOrderRv, customizeToolbar, menuItemImage, view);
    }
    // Reached only by a break; getResourceName gives the readable name of the missing id for the
    // exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
