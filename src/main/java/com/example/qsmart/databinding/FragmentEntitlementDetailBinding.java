/*
 * Binds the single view pager of the entitlement detail layout, which sits under a FrameLayout
 * root. inflate reads the layout, attaches it only when asked, and passes the root to bind. bind
 * either returns the holder or throws if the pager child is missing.
 */
package com.example.qsmart.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.example.qsmart.R;

public final class FragmentEntitlementDetailBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ViewPager2 entitlementViewPager;

  private FragmentEntitlementDetailBinding(@NonNull FrameLayout rootView,
      @NonNull ViewPager2 entitlementViewPager) {
    this.rootView = rootView;
    this.entitlementViewPager = entitlementViewPager;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentEntitlementDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentEntitlementDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_entitlement_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentEntitlementDetailBinding bind(@NonNull View rootView) {
    // Only one id is checked, so a failure message always names entitlementViewPager; the labelled
    // block still routes that one failure to the throw below.
    int id;
    missingId: {
      id = R.id.entitlementViewPager;
      ViewPager2 entitlementViewPager = ViewBindings.findChildViewById(rootView, id);
      if (entitlementViewPager == null) {
        break missingId;
      }

      // The root must be a FrameLayout; any other root type makes this cast throw
      // ClassCastException.
      return new FragmentEntitlementDetailBinding((FrameLayout) rootView, entitlementViewPager);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
