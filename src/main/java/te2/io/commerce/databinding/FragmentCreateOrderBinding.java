/*
 * Gives typed access to the views of the create-order layout. inflate builds
 * R.layout.fragment_create_order and hands it to bind, which collects eight required views and
 * stores them with the root in a binding whose fields never change. createOrderRootCl is not
 * searched for: it is the root view itself, so that field and getRoot return the same object. The
 * first required id that bind cannot find stops binding with a NullPointerException naming it.
 */
package te2.io.commerce.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import te2.io.commerce.R;

public final class FragmentCreateOrderBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button buttonContinue;

  /**
   * Same object as rootView, because bind fills it by casting the root rather than by a lookup.
   */
  @NonNull
  public final ConstraintLayout createOrderRootCl;

  @NonNull
  public final ConstraintLayout innerConstraintLayout;

  @NonNull
  public final LinearLayout loadingContainer;

  @NonNull
  public final CoordinatorLayout snackBarAnchorView;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final TextView textViewCartAmount;

  @NonNull
  public final View view;

  @NonNull
  public final ViewPager viewPagerCategories;

  private FragmentCreateOrderBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button buttonContinue, @NonNull ConstraintLayout createOrderRootCl,
      @NonNull ConstraintLayout innerConstraintLayout, @NonNull LinearLayout loadingContainer,
      @NonNull CoordinatorLayout snackBarAnchorView, @NonNull TabLayout tabLayout,
      @NonNull TextView textViewCartAmount, @NonNull View view,
      @NonNull ViewPager viewPagerCategories) {
    this.rootView = rootView;
    this.buttonContinue = buttonContinue;
    this.createOrderRootCl = createOrderRootCl;
    this.innerConstraintLayout = innerConstraintLayout;
    this.loadingContainer = loadingContainer;
    this.snackBarAnchorView = snackBarAnchorView;
    this.tabLayout = tabLayout;
    this.textViewCartAmount = textViewCartAmount;
    this.view = view;
    this.viewPagerCategories = viewPagerCategories;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the view given to bind, identical to createOrderRootCl.
    return rootView;
  }

  @NonNull
  public static FragmentCreateOrderBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root gets no parent layout params and the caller must
    // attach it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCreateOrderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A non-null parent with attachToRoot false yields parent-specific layout params for the root
    // while the attach itself happens below.
    View root = inflater.inflate(R.layout.fragment_create_order, parent, false);
    // parent must not be null when attachToParent is true, because it is dereferenced here. Adding
    // happens before bind, so bind sees the same tree either way.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCreateOrderBinding bind(@NonNull View rootView) {
    // A failed lookup breaks out with the id of the missing view in `id`.
    int id;
    // A failed check breaks out of this block with that view's id in id. Success always leaves
    // through the return inside it.
    missingId: {
      // Checks run in field order, so when several ids are absent the one reported is the earliest
      // in this sequence.
      id = R.id.buttonContinue;
      Button buttonContinue = ViewBindings.findChildViewById(rootView, id);
      if (buttonContinue == null) {
        break missingId;
      }

      // The root is used for this field with no lookup and no null check, so this field can never
      // be the reported missing view. The cast throws ClassCastException if the root is not a
      // ConstraintLayout.
      ConstraintLayout createOrderRootCl = (ConstraintLayout) rootView;

      id = R.id.innerConstraintLayout;
      ConstraintLayout innerConstraintLayout = ViewBindings.findChildViewById(rootView, id);
      if (innerConstraintLayout == null) {
        break missingId;
      }

      id = R.id.loading_container;
      LinearLayout loadingContainer = ViewBindings.findChildViewById(rootView, id);
      if (loadingContainer == null) {
        break missingId;
      }

      id = R.id.snack_bar_anchor_view;
      CoordinatorLayout snackBarAnchorView = ViewBindings.findChildViewById(rootView, id);
      if (snackBarAnchorView == null) {
        break missingId;
      }

      id = R.id.tab_layout;
      // TabLayout and ViewPager are library view classes. A view with this id but another class
      // fails the typed assignment with ClassCastException, not the missing-id message.
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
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

      id = R.id.viewPagerCategories;
      ViewPager viewPagerCategories = ViewBindings.findChildViewById(rootView, id);
      if (viewPagerCategories == null) {
        break missingId;
      }

      // Reached only after all eight lookups returned non-null. The root is cast again here for
      // the private rootView field.
      return new FragmentCreateOrderBinding((ConstraintLayout) rootView, buttonContinue,
          createOrderRootCl, innerConstraintLayout, loadingContainer, snackBarAnchorView, tabLayout,
          textViewCartAmount, view, viewPagerCategories);
    }
    // id names the lookup that failed. getResourceName expands it to package:type/entry text, for
    // example ending in id/tab_layout when that view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
