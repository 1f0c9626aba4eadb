/*
 * Binds the fragment_vq_checkout_list layout to typed fields. inflate builds the view tree and
 * hands it to bind. bind looks up each required child by id and throws at once if one is absent.
 * Callers reach the button, list, progress bar and total text through the fields, and the root
 * through getRoot.
 */
package com.example.qsmart.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.qsmart.R;

/**
 * Holds the views of the fragment_vq_checkout_list layout.
 */
public final class FragmentVqCheckoutListBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button button2;

  @NonNull
  public final RecyclerView list;

  @NonNull
  public final ProgressBar mainProgressBar;

  @NonNull
  public final TextView purchaseTotalTextView;

  private FragmentVqCheckoutListBinding(@NonNull ConstraintLayout rootView, @NonNull Button button2,
      @NonNull RecyclerView list, @NonNull ProgressBar mainProgressBar,
      @NonNull TextView purchaseTotalTextView) {
    this.rootView = rootView;
    this.button2 = button2;
    this.list = list;
    this.mainProgressBar = mainProgressBar;
    this.purchaseTotalTextView = purchaseTotalTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentVqCheckoutListBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root's layout_ attributes from the XML are not applied
    // against any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentVqCheckoutListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates detached and adds the view afterwards, so bind gets the layout's own root
    // rather than the parent. Passing attachToParent true with a null parent throws at addView.
    View root = inflater.inflate(R.layout.fragment_vq_checkout_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentVqCheckoutListBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup sets id before searching, so after a break the id still names the view that was
    // missing.
    missingId: {
      id = R.id.button2;
      Button button2 = ViewBindings.findChildViewById(rootView, id);
      if (button2 == null) {
        break missingId;
      }

      id = R.id.list;
      RecyclerView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      id = R.id.mainProgressBar;
      ProgressBar mainProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (mainProgressBar == null) {
        break missingId;
      }

      id = R.id.purchaseTotalTextView;
      TextView purchaseTotalTextView = ViewBindings.findChildViewById(rootView, id);
      if (purchaseTotalTextView == null) {
        break missingId;
      }

      // The cast requires a ConstraintLayout root; any other root type throws ClassCastException.
      return new FragmentVqCheckoutListBinding((ConstraintLayout) rootView, button2, list,
          mainProgressBar, purchaseTotalTextView);
    }
    // getResourceName turns the numeric id into its package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
