/*
 * Holds typed references to the food and beverage activity layout: its root ConstraintLayout, a
 * FrameLayout container and a Toolbar. inflate builds the view tree from the layout and passes it
 * to bind. bind looks up each child by id and throws a NullPointerException naming the first id it
 * cannot find.
 */
package te2.io.commerce.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import te2.io.commerce.R;

public final class ActivityFoodBeverageBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout foodBevFragmentContainer;

  @NonNull
  public final ConstraintLayout foodBevRootCl;

  @NonNull
  public final Toolbar foodBevToolbar;

  private ActivityFoodBeverageBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout foodBevFragmentContainer, @NonNull ConstraintLayout foodBevRootCl,
      @NonNull Toolbar foodBevToolbar) {
    this.rootView = rootView;
    this.foodBevFragmentContainer = foodBevFragmentContainer;
    this.foodBevRootCl = foodBevRootCl;
    this.foodBevToolbar = foodBevToolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityFoodBeverageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFoodBeverageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToParent false so the new root is returned, then adds it by hand only
    // when asked; true with a null parent throws NullPointerException.
    View root = inflater.inflate(R.layout.activity_food_beverage, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityFoodBeverageBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so a break out of this labelled block leaves the missing
    // view's id behind for the error message.
    missingId: {
      id = R.id.food_bev_fragment_container;
      FrameLayout foodBevFragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (foodBevFragmentContainer == null) {
        break missingId;
      }

      // The root is itself the ConstraintLayout, so it is cast rather than looked up; a root of
      // another type throws ClassCastException.
      ConstraintLayout foodBevRootCl = (ConstraintLayout) rootView;

      id = R.id.food_bev_toolbar;
      Toolbar foodBevToolbar = ViewBindings.findChildViewById(rootView, id);
      if (foodBevToolbar == null) {
        break missingId;
      }

      return new ActivityFoodBeverageBinding((ConstraintLayout) rootView, foodBevFragmentContainer,
          foodBevRootCl, foodBevToolbar);
    }
    // getResourceName turns the numeric id into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
