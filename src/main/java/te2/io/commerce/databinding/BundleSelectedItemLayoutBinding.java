/*
 * Ties the views of the bundle_selected_item_layout layout to typed fields: description, price,
 * customizations container, customize call-to-action, error text and a line view. inflate builds
 * the layout and calls bind, which finds each child by id and passes them to the private
 * constructor. Screens then use the public fields.
 */
package te2.io.commerce.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import te2.io.commerce.R;

/**
 * Binding for bundle_selected_item_layout; the root carries the id bundle_selected_item_layout,
 * so rootView and bundleSelectedItemLayout are the same view.
 */
public final class BundleSelectedItemLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout bundleSelectedItemLayout;

  @NonNull
  public final TextView bundleSelectedItemDescription;

  @NonNull
  public final TextView bundleSelectableItemPrice;

  @NonNull
  public final LinearLayout bundleSelectableItemCustomizationsLayout;

  @NonNull
  public final TextView bundleSelectableItemCustomizeCta;

  @NonNull
  public final TextView bundleSelectedItemError;

  @NonNull
  public final View bundleSelectableItemLine;

  /**
   * There is no parameter for bundleSelectedItemLayout; the constructor fills it from rootView.
   */
  private BundleSelectedItemLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView bundleSelectedItemDescription, @NonNull TextView bundleSelectableItemPrice,
      @NonNull LinearLayout bundleSelectableItemCustomizationsLayout,
      @NonNull TextView bundleSelectableItemCustomizeCta, @NonNull TextView bundleSelectedItemError,
      @NonNull View bundleSelectableItemLine) {
    this.rootView = rootView;
    this.bundleSelectedItemLayout = rootView;
    this.bundleSelectedItemDescription = bundleSelectedItemDescription;
    this.bundleSelectableItemPrice = bundleSelectableItemPrice;
    this.bundleSelectableItemCustomizationsLayout = bundleSelectableItemCustomizationsLayout;
    this.bundleSelectableItemCustomizeCta = bundleSelectableItemCustomizeCta;
    this.bundleSelectedItemError = bundleSelectedItemError;
    this.bundleSelectableItemLine = bundleSelectableItemLine;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BundleSelectedItemLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // As in the overlay binding, parent only supplies layout params here, and attachToParent true
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.bundle_selected_item_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BundleSelectedItemLayoutBinding bind(@NonNull View rootView) {
    // The root must be a ConstraintLayout. bundle_selectable_item_line is kept as a plain View
    // with no cast, so any view type fits it. The other lookups cast to TextView or LinearLayout
    // and throw ClassCastException on another type, and a missing id gives null.
    return new BundleSelectedItemLayoutBinding((ConstraintLayout) rootView,
        (TextView) rootView.findViewById(R.id.bundle_selected_item_description),
        (TextView) rootView.findViewById(R.id.bundle_selectable_item_price),
        (LinearLayout) rootView.findViewById(R.id.bundle_selectable_item_customizations_layout),
        (TextView) rootView.findViewById(R.id.bundle_selectable_item_customize_cta),
        (TextView) rootView.findViewById(R.id.bundle_selected_item_error),
        rootView.findViewById(R.id.bundle_selectable_item_line));
  }
}
