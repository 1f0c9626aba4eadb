/*
 * Wraps a layout whose root is one TextView and exposes it both as the root and as
 * createOrderListItemLabelTv. inflate creates the view and optionally attaches it, then passes it
 * to bind, which only checks for null and casts.
 */
package te2.io.commerce.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import te2.io.commerce.R;

public final class CreateOrderListItemLabelBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView createOrderListItemLabelTv;

  private CreateOrderListItemLabelBinding(@NonNull TextView rootView,
      @NonNull TextView createOrderListItemLabelTv) {
    this.rootView = rootView;
    this.createOrderListItemLabelTv = createOrderListItemLabelTv;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static CreateOrderListItemLabelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CreateOrderListItemLabelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params here but the view is not attached until the addView call
    // below.
    View root = inflater.inflate(R.layout.create_order_list_item_label, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CreateOrderListItemLabelBinding bind(@NonNull View rootView) {
    // Explicit check, since the annotation does not block a null at run time.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Root and label are the same object, so a root that is not a TextView fails here with
    // ClassCastException.
    TextView createOrderListItemLabelTv = (TextView) rootView;

    return new CreateOrderListItemLabelBinding((TextView) rootView, createOrderListItemLabelTv);
  }
}
