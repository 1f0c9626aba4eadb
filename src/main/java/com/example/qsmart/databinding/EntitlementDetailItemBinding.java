/*
 * View binding for the entitlement_detail_item layout. It holds typed references to the root
 * ConstraintLayout and eighteen child views, so callers reach them without repeated lookups.
 * Instances come only from the static factories: inflate builds the view tree and hands it to
 * bind. bind finds every required child by ID and, if one is absent, fails with the missing ID's
 * resource name. All fields are final and set once in the private constructor, so a binding always
 * refers to the same view tree.
 */
package com.example.qsmart.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.qsmart.R;

public final class EntitlementDetailItemBinding implements ViewBinding {
  /**
   * Root of the inflated or bound tree, returned by getRoot; the other fields are descendants of
   * it.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View bottomLineDescription;

  @NonNull
  public final View ctaLine;

  @NonNull
  public final TextView dateVaildDescTv;

  @NonNull
  public final TextView dateVaildTitleTv;

  @NonNull
  public final TextView descriptionContTv;

  @NonNull
  public final TextView descriptionTitleTv;

  @NonNull
  public final ConstraintLayout entitlementCta;

  @NonNull
  public final ImageView entitlementDetailNextSelector;

  @NonNull
  public final ImageView entitlementDetailPreviousSelector;

  @NonNull
  public final ImageView entitlementIcon;

  @NonNull
  public final TextView entitlementTitle;

  @NonNull
  public final Guideline guideline;

  @NonNull
  public final ConstraintLayout layoutCta;

  @NonNull
  public final ConstraintLayout layoutDescription;

  @NonNull
  public final ConstraintLayout layoutEntitlement;

  @NonNull
  public final TextView optionalCta;

  @NonNull
  public final TextView passDetailsSectionTitle;

  @NonNull
  public final TextView vqManagementCtaCenterText;

  /**
   * Private so that instances come only through bind, which has already checked that every view is
   * present.
   */
  private EntitlementDetailItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull View bottomLineDescription, @NonNull View ctaLine, @NonNull TextView dateVaildDescTv,
      @NonNull TextView dateVaildTitleTv, @NonNull TextView descriptionContTv,
      @NonNull TextView descriptionTitleTv, @NonNull ConstraintLayout entitlementCta,
      @NonNull ImageView entitlementDetailNextSelector,
      @NonNull ImageView entitlementDetailPreviousSelector, @NonNull ImageView entitlementIcon,
      @NonNull TextView entitlementTitle, @NonNull Guideline guideline,
      @NonNull ConstraintLayout layoutCta, @NonNull ConstraintLayout layoutDescription,
      @NonNull ConstraintLayout layoutEntitlement, @NonNull TextView optionalCta,
      @NonNull TextView passDetailsSectionTitle, @NonNull TextView vqManagementCtaCenterText) {
    this.rootView = rootView;
    this.bottomLineDescription = bottomLineDescription;
    this.ctaLine = ctaLine;
    this.dateVaildDescTv = dateVaildDescTv;
    this.dateVaildTitleTv = dateVaildTitleTv;
    this.descriptionContTv = descriptionContTv;
    this.descriptionTitleTv = descriptionTitleTv;
    this.entitlementCta = entitlementCta;
    this.entitlementDetailNextSelector = entitlementDetailNextSelector;
    this.entitlementDetailPreviousSelector = entitlementDetailPreviousSelector;
    this.entitlementIcon = entitlementIcon;
    this.entitlementTitle = entitlementTitle;
    this.guideline = guideline;
    this.layoutCta = layoutCta;
    this.layoutDescription = layoutDescription;
    this.layoutEntitlement = layoutEntitlement;
    this.optionalCta = optionalCta;
    this.passDetailsSectionTitle = passDetailsSectionTitle;
    this.vqManagementCtaCenterText = vqManagementCtaCenterText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout params from a container and is not
   * attached anywhere.
   */
  @NonNull
  public static EntitlementDetailItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EntitlementDetailItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater always gets false. The parent, when given, still supplies layout params, and
    // attaching is done by hand below, so bind always receives the layout's own root rather than
    // the parent.
    View root = inflater.inflate(R.layout.entitlement_detail_item, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EntitlementDetailItemBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each step sets id before its lookup, so a break leaves id holding the ID that was not found;
    // the code after the block depends on that.
    missingId: {
      // Views are checked in a fixed order, and only the first missing one is reported, even if
      // several are absent.
      id = R.id.bottom_line_description;
      // Searches the root's descendants for the ID and yields null when there is no match, which
      // leads to the break below.
      View bottomLineDescription = ViewBindings.findChildViewById(rootView, id);
      if (bottomLineDescription == null) {
        break missingId;
      }

      id = R.id.cta_line;
      View ctaLine = ViewBindings.findChildViewById(rootView, id);
      if (ctaLine == null) {
        break missingId;
      }

      id = R.id.date_vaild_desc_tv;
      TextView dateVaildDescTv = ViewBindings.findChildViewById(rootView, id);
      if (dateVaildDescTv == null) {
        break missingId;
      }

      id = R.id.date_vaild_title_tv;
      TextView dateVaildTitleTv = ViewBindings.findChildViewById(rootView, id);
      if (dateVaildTitleTv == null) {
        break missingId;
      }

      id = R.id.description_cont_tv;
      TextView descriptionContTv = ViewBindings.findChildViewById(rootView, id);
      if (descriptionContTv == null) {
        break missingId;
      }

      id = R.id.description_title_tv;
      TextView descriptionTitleTv = ViewBindings.findChildViewById(rootView, id);
      if (descriptionTitleTv == null) {
        break missingId;
      }

      id = R.id.entitlement_cta;
      ConstraintLayout entitlementCta = ViewBindings.findChildViewById(rootView, id);
      if (entitlementCta == null) {
        break missingId;
      }

      id = R.id.entitlementDetailNextSelector;
      ImageView entitlementDetailNextSelector = ViewBindings.findChildViewById(rootView, id);
      if (entitlementDetailNextSelector == null) {
        break missingId;
      }

      id = R.id.entitlementDetailPreviousSelector;
      ImageView entitlementDetailPreviousSelector = ViewBindings.findChildViewById(rootView, id);
      if (entitlementDetailPreviousSelector == null) {
        break missingId;
      }

      id = R.id.entitlementIcon;
      ImageView entitlementIcon = ViewBindings.findChildViewById(rootView, id);
      if (entitlementIcon == null) {
        break missingId;
      }

      id = R.id.entitlementTitle;
      TextView entitlementTitle = ViewBindings.findChildViewById(rootView, id);
      if (entitlementTitle == null) {
        break missingId;
      }

      id = R.id.guideline;
      Guideline guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      id = R.id.layout_cta;
      ConstraintLayout layoutCta = ViewBindings.findChildViewById(rootView, id);
      if (layoutCta == null) {
        break missingId;
      }

      id = R.id.layout_description;
      ConstraintLayout layoutDescription = ViewBindings.findChildViewById(rootView, id);
      if (layoutDescription == null) {
        break missingId;
      }

      id = R.id.layoutEntitlement;
      ConstraintLayout layoutEntitlement = ViewBindings.findChildViewById(rootView, id);
      if (layoutEntitlement == null) {
        break missingId;
      }

      id = R.id.optional_cta;
      TextView optionalCta = ViewBindings.findChildViewById(rootView, id);
      if (optionalCta == null) {
        break missingId;
      }

      id = R.id.pass_details_section_title;
      TextView passDetailsSectionTitle = ViewBindings.findChildViewById(rootView, id);
      if (passDetailsSectionTitle == null) {
        break missingId;
      }

      id = R.id.vq_management_cta_center_text;
      TextView vqManagementCtaCenterText = ViewBindings.findChildViewById(rootView, id);
      if (vqManagementCtaCenterText == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a ConstraintLayout; any other root type throws
      // ClassCastException here.
      return new EntitlementDetailItemBinding((ConstraintLayout) rootView, bottomLineDescription,
          ctaLine, dateVaildDescTv, dateVaildTitleTv, descriptionContTv, descriptionTitleTv,
          entitlementCta, entitlementDetailNextSelector, entitlementDetailPreviousSelector,
          entitlementIcon, entitlementTitle, guideline, layoutCta, layoutDescription,
          layoutEntitlement, optionalCta, passDetailsSectionTitle, vqManagementCtaCenterText);
    }
    // Reached only through a break. The numeric ID is turned into its resource name for the
    // message: for example, a missing cta_line view gives a name ending in "id/cta_line".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
