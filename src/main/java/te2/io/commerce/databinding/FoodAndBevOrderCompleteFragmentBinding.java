/*
 * Gives typed access to the views of the order-complete layout, so callers need no id lookups of
 * their own. Instances come only from bind. Callers can use bind on a view that is already
 * inflated, or use inflate, which first inflates R.layout.food_and_bev_order_complete_fragment and
 * then calls bind. bind finds eighteen required views below the root in a fixed order and passes
 * them, with the root, to the private constructor. The first view it cannot find stops the search
 * and raises a NullPointerException that names that id. All fields are final, so a binding stays
 * tied to one view tree for its whole life.
 */
package te2.io.commerce.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import te2.io.commerce.R;

public final class FoodAndBevOrderCompleteFragmentBinding implements ViewBinding {
  /**
   * The outermost view of the layout, reachable only through getRoot. bind casts whatever view it
   * receives to ConstraintLayout, so the layout's root element must be one.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView billingRoom;

  @NonNull
  public final View bottomDividerView;

  @NonNull
  public final ImageView buildingImageView;

  @NonNull
  public final ImageView checkedImageView;

  @NonNull
  public final ImageView clockImageView;

  /**
   * completeOrderBillingLayout, completeOrderDeliverLayout and completeOrderLayout are nested
   * sections that bind finds below the root, not the root itself.
   */
  @NonNull
  public final ConstraintLayout completeOrderBillingLayout;

  @NonNull
  public final ConstraintLayout completeOrderDeliverLayout;

  @NonNull
  public final ConstraintLayout completeOrderLayout;

  @NonNull
  public final TextView deliveryRoomTextView;

  @NonNull
  public final TextView deliveryTimingTextView;

  @NonNull
  public final ImageView mapPinImageView;

  @NonNull
  public final TextView orderCompleteBillingTitle;

  @NonNull
  public final TextView orderCompleteDeliveryTitle;

  @NonNull
  public final TextView orderCompleteDescTextView;

  @NonNull
  public final TextView orderNumberTextView;

  @NonNull
  public final TextView thankYouTextView;

  /**
   * A ConstraintLayout Group draws nothing of its own. It applies its visibility and elevation to
   * the views it references, so one change to it shows or hides that whole set.
   */
  @NonNull
  public final Group towerGroup;

  @NonNull
  public final View view5;

  /**
   * Private, so every instance comes from bind, and only after every lookup has succeeded.
   * Arguments are stored as given, in field order, with no checks here.
   */
  private FoodAndBevOrderCompleteFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView billingRoom, @NonNull View bottomDividerView,
      @NonNull ImageView buildingImageView, @NonNull ImageView checkedImageView,
      @NonNull ImageView clockImageView, @NonNull ConstraintLayout completeOrderBillingLayout,
      @NonNull ConstraintLayout completeOrderDeliverLayout,
      @NonNull ConstraintLayout completeOrderLayout, @NonNull TextView deliveryRoomTextView,
      @NonNull TextView deliveryTimingTextView, @NonNull ImageView mapPinImageView,
      @NonNull TextView orderCompleteBillingTitle, @NonNull TextView orderCompleteDeliveryTitle,
      @NonNull TextView orderCompleteDescTextView, @NonNull TextView orderNumberTextView,
      @NonNull TextView thankYouTextView, @NonNull Group towerGroup, @NonNull View view5) {
    this.rootView = rootView;
    this.billingRoom = billingRoom;
    this.bottomDividerView = bottomDividerView;
    this.buildingImageView = buildingImageView;
    this.checkedImageView = checkedImageView;
    this.clockImageView = clockImageView;
    this.completeOrderBillingLayout = completeOrderBillingLayout;
    this.completeOrderDeliverLayout = completeOrderDeliverLayout;
    this.completeOrderLayout = completeOrderLayout;
    this.deliveryRoomTextView = deliveryRoomTextView;
    this.deliveryTimingTextView = deliveryTimingTextView;
    this.mapPinImageView = mapPinImageView;
    this.orderCompleteBillingTitle = orderCompleteBillingTitle;
    this.orderCompleteDeliveryTitle = orderCompleteDeliveryTitle;
    this.orderCompleteDescTextView = orderCompleteDescTextView;
    this.orderNumberTextView = orderNumberTextView;
    this.thankYouTextView = thankYouTextView;
    this.towerGroup = towerGroup;
    this.view5 = view5;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the exact view that was passed to bind, the same object each call.
    return rootView;
  }

  @NonNull
  public static FoodAndBevOrderCompleteFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attaching, so the root gets no layout params from a parent and the caller
    // must add it to a hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FoodAndBevOrderCompleteFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets LayoutInflater build layout params for the root
    // from parent while leaving the attach to the next lines. With a null parent, no params are
    // built.
    View root = inflater.inflate(R.layout.food_and_bev_order_complete_fragment, parent, false);
    // A true attachToParent requires a non-null parent, because parent is dereferenced here. The
    // view is added before bind runs, so bind sees the same tree either way.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FoodAndBevOrderCompleteFragmentBinding bind(@NonNull View rootView) {
    // A failed lookup breaks out with the id of the missing view in `id`.
    int id;
    // Each failed check breaks out of this labeled block and skips construction. The block can
    // only end in the return, so code after it runs only after a break.
    missingId: {
      // Lookups run in field order, so when several views are absent only the first in this order
      // is reported. For example, if both billingRoom and view5 were missing, the message would
      // name billingRoom.
      id = R.id.billingRoom;
      TextView billingRoom = ViewBindings.findChildViewById(rootView, id);
      if (billingRoom == null) {
        break missingId;
      }

      id = R.id.bottomDividerView;
      View bottomDividerView = ViewBindings.findChildViewById(rootView, id);
      if (bottomDividerView == null) {
        break missingId;
      }

      id = R.id.buildingImageView;
      ImageView buildingImageView = ViewBindings.findChildViewById(rootView, id);
      if (buildingImageView == null) {
        break missingId;
      }

      // The ids mix camelCase and snake_case as the layout declares them, while every field uses
      // camelCase. So checked_image_view is bound to checkedImageView, and a search of the layout
      // must use the id's spelling.
      id = R.id.checked_image_view;
      ImageView checkedImageView = ViewBindings.findChildViewById(rootView, id);
      if (checkedImageView == null) {
        break missingId;
      }

      id = R.id.clock_image_view;
      ImageView clockImageView = ViewBindings.findChildViewById(rootView, id);
      if (clockImageView == null) {
        break missingId;
      }

      id = R.id.complete_order_billing_layout;
      ConstraintLayout completeOrderBillingLayout = ViewBindings.findChildViewById(rootView, id);
      if (completeOrderBillingLayout == null) {
        break missingId;
      }

      id = R.id.complete_order_deliver_layout;
      ConstraintLayout completeOrderDeliverLayout = ViewBindings.findChildViewById(rootView, id);
      if (completeOrderDeliverLayout == null) {
        break missingId;
      }

      id = R.id.complete_order_layout;
      ConstraintLayout completeOrderLayout = ViewBindings.findChildViewById(rootView, id);
      if (completeOrderLayout == null) {
        break missingId;
      }

      id = R.id.delivery_room_text_view;
      TextView deliveryRoomTextView = ViewBindings.findChildViewById(rootView, id);
      if (deliveryRoomTextView == null) {
        break missingId;
      }

      id = R.id.delivery_timing_text_view;
      TextView deliveryTimingTextView = ViewBindings.findChildViewById(rootView, id);
      if (deliveryTimingTextView == null) {
        break missingId;
      }

      id = R.id.map_pin_image_view;
      ImageView mapPinImageView = ViewBindings.findChildViewById(rootView, id);
      if (mapPinImageView == null) {
        break missingId;
      }

      id = R.id.order_complete_billing_title;
      TextView orderCompleteBillingTitle = ViewBindings.findChildViewById(rootView, id);
      if (orderCompleteBillingTitle == null) {
        break missingId;
      }

      id = R.id.order_complete_delivery_title;
      TextView orderCompleteDeliveryTitle = ViewBindings.findChildViewById(rootView, id);
      if (orderCompleteDeliveryTitle == null) {
        break missingId;
      }

      id = R.id.order_complete_desc_text_view;
      TextView orderCompleteDescTextView = ViewBindings.findChildViewById(rootView, id);
      if (orderCompleteDescTextView == null) {
        break missingId;
      }

      id = R.id.order_number_text_view;
      TextView orderNumberTextView = ViewBindings.findChildViewById(rootView, id);
      if (orderNumberTextView == null) {
        break missingId;
      }

      id = R.id.thank_you_text_view;
      TextView thankYouTextView = ViewBindings.findChildViewById(rootView, id);
      if (thankYouTextView == null) {
        break missingId;
      }

      id = R.id.towerGroup;
      // The result is cast to the variable's declared type. A view with this id but another class
      // fails with ClassCastException rather than taking the missing-view path.
      Group towerGroup = ViewBindings.findChildViewById(rootView, id);
      if (towerGroup == null) {
        break missingId;
      }

      id = R.id.view5;
      View view5 = ViewBindings.findChildViewById(rootView, id);
      if (view5 == null) {
        break missingId;
      }

      // Reached only when all eighteen lookups returned non-null. The root cast throws
      // ClassCastException, not the missing-view error, if the root is not a ConstraintLayout.
      return new FoodAndBevOrderCompleteFragmentBinding((ConstraintLayout) rootView, billingRoom,
          bottomDividerView, buildingImageView, checkedImageView, clockImageView,
          completeOrderBillingLayout, completeOrderDeliverLayout, completeOrderLayout,
          deliveryRoomTextView, deliveryTimingTextView, mapPinImageView, orderCompleteBillingTitle,
          orderCompleteDeliveryTitle, orderCompleteDescTextView, orderNumberTextView,
          thankYouTextView, towerGroup, view5);
    }
    // Only a break reaches here, so id holds the lookup that failed. getResourceName turns it into
    // package:type/entry text ending in id/view5 when the last check is the one that fails.
    String missingId = rootView.getResources().getResourceName(id);
    // A layout change that drops or renames any of these ids therefore fails here, at bind time,
    // and not later when a field is first used.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
