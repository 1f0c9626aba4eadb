/*
 * Gives typed access to the views of the order-history detail info item layout, built by inflate
 * from R.layout.order_history_detail_order_info_item and then passed to bind. bind finds five
 * required views below the root, in field order, before the private constructor stores them. The
 * first id it cannot find ends binding with a NullPointerException naming that id, so a partly
 * matching layout never yields a binding.
 */
package te2.io.commerce.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import te2.io.commerce.R;

public final class OrderHistoryDetailOrderInfoItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * A Guideline draws nothing and only serves as an anchor for constraints. It is still a required
   * lookup, so removing it from the layout makes bind fail.
   */
  @NonNull
  public final Guideline guideline;

  @NonNull
  public final TextView itemOrderMenuTv;

  @NonNull
  public final TextView itemOrderNumberOrPrice;

  @NonNull
  public final TextView itemOrderStatusTv;

  @NonNull
  public final TextView itemOrderTextOrDate;

  /**
   * Private, so every instance comes from bind after all five lookups succeeded. Arguments are
   * stored as given.
   */
  private OrderHistoryDetailOrderInfoItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull Guideline guideline, @NonNull TextView itemOrderMenuTv,
      @NonNull TextView itemOrderNumberOrPrice, @NonNull TextView itemOrderStatusTv,
      @NonNull TextView itemOrderTextOrDate) {
    this.rootView = rootView;
    this.guideline = guideline;
    this.itemOrderMenuTv = itemOrderMenuTv;
    this.itemOrderNumberOrPrice = itemOrderNumberOrPrice;
    this.itemOrderStatusTv = itemOrderStatusTv;
    this.itemOrderTextOrDate = itemOrderTextOrDate;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OrderHistoryDetailOrderInfoItemBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given and nothing is attached, so the root has no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OrderHistoryDetailOrderInfoItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A non-null parent with attachToRoot false supplies parent-based layout params to the root
    // but leaves it unattached until the check below.
    View root = inflater.inflate(R.layout.order_history_detail_order_info_item, parent, false);
    // A true attachToParent needs a non-null parent, since parent is dereferenced. The add happens
    // before bind.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OrderHistoryDetailOrderInfoItemBinding bind(@NonNull View rootView) {
    // A failed lookup breaks out with the id of the missing view in `id`.
    int id;
    // A failed check breaks out with id naming the absent view. The block otherwise always ends in
    // the return.
    missingId: {
      // Lookups run in field order, so if both guideline and item_order_text_or_date were missing,
      // the message would name the guideline.
      id = R.id.guideline;
      Guideline guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      id = R.id.item_order_menu_tv;
      TextView itemOrderMenuTv = ViewBindings.findChildViewById(rootView, id);
      if (itemOrderMenuTv == null) {
        break missingId;
      }

      id = R.id.item_order_number_or_price;
      TextView itemOrderNumberOrPrice = ViewBindings.findChildViewById(rootView, id);
      if (itemOrderNumberOrPrice == null) {
        break missingId;
      }

      id = R.id.item_order_status_tv;
      TextView itemOrderStatusTv = ViewBindings.findChildViewById(rootView, id);
      if (itemOrderStatusTv == null) {
        break missingId;
      }

      id = R.id.item_order_text_or_date;
      TextView itemOrderTextOrDate = ViewBindings.findChildViewById(rootView, id);
      if (itemOrderTextOrDate == null) {
        break missingId;
      }

      // Reached only when all five lookups succeed. The root cast throws ClassCastException if the
      // root is not a ConstraintLayout.
      return new OrderHistoryDetailOrderInfoItemBinding((ConstraintLayout) rootView, guideline,
          itemOrderMenuTv, itemOrderNumberOrPrice, itemOrderStatusTv, itemOrderTextOrDate);
    }
    // getResourceName expands the failed id into package:type/entry text, such as one ending in
    // id/item_order_status_tv.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
