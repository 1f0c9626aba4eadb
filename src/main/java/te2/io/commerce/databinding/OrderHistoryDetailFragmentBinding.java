/*
 * Gives typed access to the views of the order-history detail layout. inflate builds
 * R.layout.order_history_detail_fragment and calls bind. bind finds nine required views below the
 * root in a fixed order, then builds a binding whose fields are final and never reassigned. If any
 * id is not found, bind stops at the first absent one and throws a NullPointerException carrying
 * that id's resource name, so an incomplete layout never yields a binding.
 */
package te2.io.commerce.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import te2.io.commerce.R;

public final class OrderHistoryDetailFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button foodAndBevCheckoutButton;

  @NonNull
  public final ConstraintLayout foodAndBevCheckoutLayout;

  @NonNull
  public final View grayBackground;

  /**
   * A Group, not a container: it holds no children and only applies visibility and elevation to
   * the views it references, so showing or hiding it toggles those views together.
   */
  @NonNull
  public final Group loadingContainer;

  /**
   * Only the RecyclerView itself is bound. Its adapter and layout manager are not set here and
   * must be supplied by whoever uses the binding.
   */
  @NonNull
  public final RecyclerView orderDetailRecyclerView;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView progressText;

  @NonNull
  public final TextView textViewCartAmount;

  @NonNull
  public final View view;

  private OrderHistoryDetailFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button foodAndBevCheckoutButton,
      @NonNull ConstraintLayout foodAndBevCheckoutLayout, @NonNull View grayBackground,
      @NonNull Group loadingContainer, @NonNull RecyclerView orderDetailRecyclerView,
      @NonNull ProgressBar progressBar, @NonNull TextView progressText,
      @NonNull TextView textViewCartAmount, @NonNull View view) {
    this.rootView = rootView;
    this.foodAndBevCheckoutButton = foodAndBevCheckoutButton;
    this.foodAndBevCheckoutLayout = foodAndBevCheckoutLayout;
    this.grayBackground = grayBackground;
    this.loadingContainer = loadingContainer;
    this.orderDetailRecyclerView = orderDetailRecyclerView;
    this.progressBar = progressBar;
    this.progressText = progressText;
    this.textViewCartAmount = textViewCartAmount;
    this.view = view;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OrderHistoryDetailFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attaching, so the root gets no parent layout params until the caller adds
    // it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OrderHistoryDetailFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With a non-null parent and attachToRoot false, LayoutInflater builds layout params for the
    // root from parent but does not add it. The add is done below only when asked.
    View root = inflater.inflate(R.layout.order_history_detail_fragment, parent, false);
    // attachToParent true requires a non-null parent, since parent is dereferenced. bind always
    // runs after any add.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OrderHistoryDetailFragmentBinding bind(@NonNull View rootView) {
    // A failed lookup breaks out with the id of the missing view in `id`.
    int id;
    // Every failed check breaks here with id set to the lookup that failed, and the only other
    // exit is the return at the end of the block.
    missingId: {
      // Lookups run in field order, so if both the checkout button and view were missing, the
      // error would name food_and_bev_checkout_button.
      id = R.id.food_and_bev_checkout_button;
      Button foodAndBevCheckoutButton = ViewBindings.findChildViewById(rootView, id);
      if (foodAndBevCheckoutButton == null) {
        break missingId;
      }

      id = R.id.food_and_bev_checkout_layout;
      ConstraintLayout foodAndBevCheckoutLayout = ViewBindings.findChildViewById(rootView, id);
      if (foodAndBevCheckoutLayout == null) {
        break missingId;
      }

      id = R.id.grayBackground;
      View grayBackground = ViewBindings.findChildViewById(rootView, id);
      if (grayBackground == null) {
        break missingId;
      }

      // This id must resolve to a Group. Another view class under the same id fails the typed
      // assignment with ClassCastException instead of the missing-id message.
      id = R.id.loading_container;
      Group loadingContainer = ViewBindings.findChildViewById(rootView, id);
      if (loadingContainer == null) {
        break missingId;
      }

      id = R.id.order_detail_recycler_view;
      RecyclerView orderDetailRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (orderDetailRecyclerView == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.progress_text;
      TextView progressText = ViewBindings.findChildViewById(rootView, id);
      if (progressText == null) {
        break missingId;
      }

      id = R.id.textViewCartAmount;
      TextView textViewCartAmount = ViewBindings.findChildViewById(rootView, id);
      if (textViewCartAmount == null) {
        break missingId;
      }

      id = R.id.view;
      View view = ViewBindings.findChildViewById(rootView, id);
      if (view == null) {
        break missingId;
      }

      // Reached only when all nine lookups succeed. The root cast throws ClassCastException if the
      // root is not a ConstraintLayout.
      return new OrderHistoryDetailFragmentBinding((ConstraintLayout) rootView,
          foodAndBevCheckoutButton, foodAndBevCheckoutLayout, grayBackground, loadingContainer,
          orderDetailRecyclerView, progressBar, progressText, textViewCartAmount, view);
    }
    // id holds the failed lookup's id, turned by getResourceName into package:type/entry text such
    // as one ending in id/progress_text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
