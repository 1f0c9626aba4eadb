/*
 * Wraps a layout whose root is a single TextView and exposes that view both as the root and as
 * createOrderListFooter. inflate creates the view, adds it to the parent only when asked, and
 * passes it to bind, which needs no id lookups.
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

public final class CreateOrderListFooterBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView createOrderListFooter;

  private CreateOrderListFooterBinding(@NonNull TextView rootView,
      @NonNull TextView createOrderListFooter) {
    this.rootView = rootView;
    this.createOrderListFooter = createOrderListFooter;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static CreateOrderListFooterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CreateOrderListFooterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false lets the parent supply layout params without attaching; a true
    // attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.create_order_list_footer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CreateOrderListFooterBinding bind(@NonNull View rootView) {
    // Checked at run time because the annotation alone does not stop a null argument.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of any type other than TextView fails this cast with ClassCastException.
    TextView createOrderListFooter = (TextView) rootView;

    return new CreateOrderListFooterBinding((TextView) rootView, createOrderListFooter);
  }
}
