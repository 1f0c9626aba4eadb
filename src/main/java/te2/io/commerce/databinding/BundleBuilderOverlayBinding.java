/*
 * Ties the views of the bundle_builder_overlay layout to typed fields. inflate builds the layout
 * and hands it to bind, which finds the title, dismiss icon, error text, list and call-to-action
 * button by id and passes them to the private constructor. Screens then reach the views through
 * the public fields and the root through getRoot.
 */
package te2.io.commerce.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import te2.io.commerce.R;

/**
 * Binding for bundle_builder_overlay, the sheet that picks a product for one bundle slot.
 */
public final class BundleBuilderOverlayBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView bundleBuilderOverlayTitle;

  @NonNull
  public final ImageView bundleBuilderOverlayDismiss;

  @NonNull
  public final TextView bundleBuilderOverlayError;

  @NonNull
  public final RecyclerView bundleBuilderOverlayRv;

  @NonNull
  public final Button bundleBuilderOverlayCta;

  /**
   * Private, so a binding is only made through inflate or bind.
   */
  private BundleBuilderOverlayBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView bundleBuilderOverlayTitle, @NonNull ImageView bundleBuilderOverlayDismiss,
      @NonNull TextView bundleBuilderOverlayError, @NonNull RecyclerView bundleBuilderOverlayRv,
      @NonNull Button bundleBuilderOverlayCta) {
    this.rootView = rootView;
    this.bundleBuilderOverlayTitle = bundleBuilderOverlayTitle;
    this.bundleBuilderOverlayDismiss = bundleBuilderOverlayDismiss;
    this.bundleBuilderOverlayError = bundleBuilderOverlayError;
    this.bundleBuilderOverlayRv = bundleBuilderOverlayRv;
    this.bundleBuilderOverlayCta = bundleBuilderOverlayCta;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BundleBuilderOverlayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching, so parent only supplies layout params; the view is then added by
    // hand when attachToParent is true. Passing true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.bundle_builder_overlay, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BundleBuilderOverlayBinding bind(@NonNull View rootView) {
    // The root must be a ConstraintLayout, or the cast throws ClassCastException. findViewById
    // returns null for an id not in the layout, and that null is stored as is.
    return new BundleBuilderOverlayBinding((ConstraintLayout) rootView,
        (TextView) rootView.findViewById(R.id.bundle_builder_overlay_title),
        (ImageView) rootView.findViewById(R.id.bundle_builder_overlay_dismiss),
        (TextView) rootView.findViewById(R.id.bundle_builder_overlay_error),
        (RecyclerView) rootView.findViewById(R.id.bundle_builder_overlay_rv),
        (Button) rootView.findViewById(R.id.bundle_builder_overlay_cta));
  }
}
