/*
 * View binding for the queue management dialog layout. bind looks up 28 required views by id in
 * declaration order and keeps typed references in final fields. It casts the root to
 * ConstraintLayout only when building the instance, and both inflate overloads end in bind. The
 * fields cover a header, a reservation pager with previous and next selectors, a counter row, an
 * add-on list, an error text, a three-text call-to-action and six constraint Groups. Any missing
 * id aborts bind with an exception naming it, so layout and binding change together.
 */
package io.te2.defaults.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import io.te2.defaults.R;

/**
 * Binds the views of layout vqueue_management_screen_dialog.xml by id.
 */
public final class VqueueManagementScreenDialogBinding implements ViewBinding {
  /**
   * getRoot returns this; no other field names the root, and its ConstraintLayout class is checked
   * only by the cast when bind builds the instance.
   */
  @NonNull
  private final androidx.constraintlayout.widget.ConstraintLayout rootView;

  /**
   * The toolbar id is shared by name with the session transfer layout, but lookups stay within
   * this binding's own root, so the two never mix.
   */
  @NonNull
  public final androidx.appcompat.widget.Toolbar toolbar;

  /**
   * If the layout declares top_layout as a class other than FrameLayout, the unchecked assignment
   * in bind fails with ClassCastException.
   */
  @NonNull
  public final android.widget.FrameLayout topLayout;

  /**
   * This class sets no content on this image or the three texts after it; it only finds them.
   */
  @NonNull
  public final android.widget.ImageView vqManagementPoiImageIv;

  @NonNull
  public final android.widget.TextView vqManagementPoiNameTv;

  @NonNull
  public final android.widget.TextView vqManagementHeadlineTv;

  @NonNull
  public final android.widget.TextView vqManagementDescriptionTv;

  /**
   * A ViewPager2 stays empty until an adapter is set on it, and nothing here sets one.
   */
  @NonNull
  public final androidx.viewpager2.widget.ViewPager2 activeReservationViewPager;

  /**
   * Found before the previous selector, count text and next selector below; all four are required
   * even if the dialog never shows them.
   */
  @NonNull
  public final android.widget.LinearLayout r1VqmMultipleRow;

  /**
   * The binding attaches no click listener to either selector image.
   */
  @NonNull
  public final android.widget.ImageView vqmActiveReservationMultiplePreviousSelector;

  /**
   * The field keeps the id's upper-case ending: vqm_active_reservation_multiple_count_TV becomes
   * vqmActiveReservationMultipleCountTV.
   */
  @NonNull
  public final android.widget.TextView vqmActiveReservationMultipleCountTV;

  @NonNull
  public final android.widget.ImageView vqmActiveReservationMultipleNextSelector;

  /**
   * The counter row and its minus, counter and plus texts use the same ids and field names as in
   * the session transfer binding.
   */
  @NonNull
  public final android.widget.LinearLayout r1VqmCounterRow;

  @NonNull
  public final android.widget.TextView vqmOptionMinusTv;

  @NonNull
  public final android.widget.TextView vqmCounterTv;

  @NonNull
  public final android.widget.TextView vqmOptionPlusTv;

  /**
   * A RecyclerView lists nothing without an adapter and a layout manager, and this class supplies
   * neither.
   */
  @NonNull
  public final androidx.recyclerview.widget.RecyclerView addOnRecyclerView;

  /**
   * The error text is a separate view from vqmErrorGroup; setting text here does not change the
   * group's visibility.
   */
  @NonNull
  public final android.widget.TextView vqmErrorTv;

  /**
   * The call-to-action container is looked up on its own, separately from its three texts below.
   */
  @NonNull
  public final android.widget.LinearLayout vqManagementCta;

  @NonNull
  public final android.widget.TextView vqManagementCtaLeftText;

  @NonNull
  public final android.widget.TextView vqManagementCtaCenterText;

  /**
   * Field names mirror ids, so this one carries the id's spelling vq_management_cta_rigth_text;
   * renaming either requires renaming both.
   */
  @NonNull
  public final android.widget.TextView vqManagementCtaRigthText;

  /**
   * The binding leaves the progress bar's visibility as the layout declares it.
   */
  @NonNull
  public final android.widget.ProgressBar vqmProgressBar;

  /**
   * Each Group is a ConstraintLayout helper view: changing its visibility applies to every view it
   * references, so whole sections switch together.
   */
  @NonNull
  public final androidx.constraintlayout.widget.Group reservationSectionGroup;

  @NonNull
  public final androidx.constraintlayout.widget.Group activeReservationSectionGroup;

  /**
   * The multiple, no-reservation, add-on and error groups work the same way, each over its own
   * referenced views.
   */
  @NonNull
  public final androidx.constraintlayout.widget.Group multipleActiveReservationSectionGroup;

  @NonNull
  public final androidx.constraintlayout.widget.Group noReservationSectionGroup;

  @NonNull
  public final androidx.constraintlayout.widget.Group vqmAddOnGroup;

  @NonNull
  public final androidx.constraintlayout.widget.Group vqmErrorGroup;

  /**
   * Private, so bind is the only way in and every field is non-null once an instance exists.
   */
  private VqueueManagementScreenDialogBinding(@NonNull androidx.constraintlayout.widget.ConstraintLayout rootView, @NonNull androidx.appcompat.widget.Toolbar toolbar, @NonNull android.widget.FrameLayout topLayout, @NonNull android.widget.ImageView vqManagementPoiImageIv, @NonNull android.widget.TextView vqManagementPoiNameTv, @NonNull android.widget.TextView vqManagementHeadlineTv, @NonNull android.widget.TextView vqManagementDescriptionTv, @NonNull androidx.viewpager2.widget.ViewPager2 activeReservationViewPager, @NonNull android.widget.LinearLayout r1VqmMultipleRow, @NonNull android.widget.ImageView vqmActiveReservationMultiplePreviousSelector, @NonNull android.widget.TextView vqmActiveReservationMultipleCountTV, @NonNull android.widget.ImageView vqmActiveReservationMultipleNextSelector, @NonNull android.widget.LinearLayout r1VqmCounterRow, @NonNull android.widget.TextView vqmOptionMinusTv, @NonNull android.widget.TextView vqmCounterTv, @NonNull android.widget.TextView vqmOptionPlusTv, @NonNull androidx.recyclerview.widget.RecyclerView addOnRecyclerView, @NonNull android.widget.TextView vqmErrorTv, @NonNull android.widget.LinearLayout vqManagementCta, @NonNull android.widget.TextView vqManagementCtaLeftText, @NonNull android.widget.TextView vqManagementCtaCenterText, @NonNull android.widget.TextView vqManagementCtaRigthText, @NonNull android.widget.ProgressBar vqmProgressBar, @NonNull androidx.constraintlayout.widget.Group reservationSectionGroup, @NonNull androidx.constraintlayout.widget.Group activeReservationSectionGroup, @NonNull androidx.constraintlayout.widget.Group multipleActiveReservationSectionGroup, @NonNull androidx.constraintlayout.widget.Group noReservationSectionGroup, @NonNull androidx.constraintlayout.widget.Group vqmAddOnGroup, @NonNull androidx.constraintlayout.widget.Group vqmErrorGroup) {
    this.rootView = rootView;
    this.toolbar = toolbar;
    this.topLayout = topLayout;
    this.vqManagementPoiImageIv = vqManagementPoiImageIv;
    this.vqManagementPoiNameTv = vqManagementPoiNameTv;
    this.vqManagementHeadlineTv = vqManagementHeadlineTv;
    this.vqManagementDescriptionTv = vqManagementDescriptionTv;
    this.activeReservationViewPager = activeReservationViewPager;
    this.r1VqmMultipleRow = r1VqmMultipleRow;
    this.vqmActiveReservationMultiplePreviousSelector = vqmActiveReservationMultiplePreviousSelector;
    this.vqmActiveReservationMultipleCountTV = vqmActiveReservationMultipleCountTV;
    this.vqmActiveReservationMultipleNextSelector = vqmActiveReservationMultipleNextSelector;
    this.r1VqmCounterRow = r1VqmCounterRow;
    this.vqmOptionMinusTv = vqmOptionMinusTv;
    this.vqmCounterTv = vqmCounterTv;
    this.vqmOptionPlusTv = vqmOptionPlusTv;
    this.addOnRecyclerView = addOnRecyclerView;
    this.vqmErrorTv = vqmErrorTv;
    this.vqManagementCta = vqManagementCta;
    this.vqManagementCtaLeftText = vqManagementCtaLeftText;
    this.vqManagementCtaCenterText = vqManagementCtaCenterText;
    this.vqManagementCtaRigthText = vqManagementCtaRigthText;
    this.vqmProgressBar = vqmProgressBar;
    this.reservationSectionGroup = reservationSectionGroup;
    this.activeReservationSectionGroup = activeReservationSectionGroup;
    this.multipleActiveReservationSectionGroup = multipleActiveReservationSectionGroup;
    this.noReservationSectionGroup = noReservationSectionGroup;
    this.vqmAddOnGroup = vqmAddOnGroup;
    this.vqmErrorGroup = vqmErrorGroup;
  }

  /**
   * Returns the same root that bind received.
   */
  @Override
  @NonNull
  public androidx.constraintlayout.widget.ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * With a null parent, the root's layout_ attributes are not applied.
   */
  @NonNull
  public static VqueueManagementScreenDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VqueueManagementScreenDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false so the parent only supplies layout params; the addView below does the
    // attaching and needs a non-null parent.
    View root = inflater.inflate(R.layout.vqueue_management_screen_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VqueueManagementScreenDialogBinding bind(@NonNull View rootView) {
    // Holds the id being looked up, so after a break it names the missing view.
    int id;
    // Breaking out of this labelled block jumps past the return to the throw.
    missingId: {
      // Lookups run in field order, so a layout lacking several ids reports only the first of
      // them.
      id = R.id.toolbar;
      // findChildViewById searches below rootView, never rootView itself, and its unchecked cast
      // throws ClassCastException here if the view has another class.
      androidx.appcompat.widget.Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.top_layout;
      android.widget.FrameLayout topLayout = ViewBindings.findChildViewById(rootView, id);
      if (topLayout == null) {
        break missingId;
      }

      id = R.id.vq_management_poi_image_iv;
      android.widget.ImageView vqManagementPoiImageIv = ViewBindings.findChildViewById(rootView, id);
      if (vqManagementPoiImageIv == null) {
        break missingId;
      }

      id = R.id.vq_management_poi_name_tv;
      android.widget.TextView vqManagementPoiNameTv = ViewBindings.findChildViewById(rootView, id);
      if (vqManagementPoiNameTv == null) {
        break missingId;
      }

      id = R.id.vq_management_headline_tv;
      android.widget.TextView vqManagementHeadlineTv = ViewBindings.findChildViewById(rootView, id);
      if (vqManagementHeadlineTv == null) {
        break missingId;
      }

      id = R.id.vq_management_description_tv;
      android.widget.TextView vqManagementDescriptionTv = ViewBindings.findChildViewById(rootView, id);
      if (vqManagementDescriptionTv == null) {
        break missingId;
      }

      // The seventh lookup, so a missing pager is reported before any selector, counter or group
      // is checked.
      id = R.id.active_reservation_view_pager;
      androidx.viewpager2.widget.ViewPager2 activeReservationViewPager = ViewBindings.findChildViewById(rootView, id);
      if (activeReservationViewPager == null) {
        break missingId;
      }

      id = R.id.r1_vqm_multiple_row;
      android.widget.LinearLayout r1VqmMultipleRow = ViewBindings.findChildViewById(rootView, id);
      if (r1VqmMultipleRow == null) {
        break missingId;
      }

      id = R.id.vqm_active_reservation_multiple_previous_selector;
      android.widget.ImageView vqmActiveReservationMultiplePreviousSelector = ViewBindings.findChildViewById(rootView, id);
      if (vqmActiveReservationMultiplePreviousSelector == null) {
        break missingId;
      }

      id = R.id.vqm_active_reservation_multiple_count_TV;
      android.widget.TextView vqmActiveReservationMultipleCountTV = ViewBindings.findChildViewById(rootView, id);
      if (vqmActiveReservationMultipleCountTV == null) {
        break missingId;
      }

      id = R.id.vqm_active_reservation_multiple_next_selector;
      android.widget.ImageView vqmActiveReservationMultipleNextSelector = ViewBindings.findChildViewById(rootView, id);
      if (vqmActiveReservationMultipleNextSelector == null) {
        break missingId;
      }

      // The counter-row lookups come after the selectors, so a layout missing both reports a
      // selector first.
      id = R.id.r1_vqm_counter_row;
      android.widget.LinearLayout r1VqmCounterRow = ViewBindings.findChildViewById(rootView, id);
      if (r1VqmCounterRow == null) {
        break missingId;
      }

      id = R.id.vqm_option_minus_tv;
      android.widget.TextView vqmOptionMinusTv = ViewBindings.findChildViewById(rootView, id);
      if (vqmOptionMinusTv == null) {
        break missingId;
      }

      id = R.id.vqm_counter_tv;
      android.widget.TextView vqmCounterTv = ViewBindings.findChildViewById(rootView, id);
      if (vqmCounterTv == null) {
        break missingId;
      }

      id = R.id.vqm_option_plus_tv;
      android.widget.TextView vqmOptionPlusTv = ViewBindings.findChildViewById(rootView, id);
      if (vqmOptionPlusTv == null) {
        break missingId;
      }

      id = R.id.add_on_recycler_view;
      androidx.recyclerview.widget.RecyclerView addOnRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (addOnRecyclerView == null) {
        break missingId;
      }

      // The error text and its group are checked far apart: the text is the 17th lookup and its
      // group the last.
      id = R.id.vqm_error_tv;
      android.widget.TextView vqmErrorTv = ViewBindings.findChildViewById(rootView, id);
      if (vqmErrorTv == null) {
        break missingId;
      }

      id = R.id.vq_management_cta;
      android.widget.LinearLayout vqManagementCta = ViewBindings.findChildViewById(rootView, id);
      if (vqManagementCta == null) {
        break missingId;
      }

      id = R.id.vq_management_cta_left_text;
      android.widget.TextView vqManagementCtaLeftText = ViewBindings.findChildViewById(rootView, id);
      if (vqManagementCtaLeftText == null) {
        break missingId;
      }

      id = R.id.vq_management_cta_center_text;
      android.widget.TextView vqManagementCtaCenterText = ViewBindings.findChildViewById(rootView, id);
      if (vqManagementCtaCenterText == null) {
        break missingId;
      }

      id = R.id.vq_management_cta_rigth_text;
      android.widget.TextView vqManagementCtaRigthText = ViewBindings.findChildViewById(rootView, id);
      if (vqManagementCtaRigthText == null) {
        break missingId;
      }

      id = R.id.vqm_progress_bar;
      android.widget.ProgressBar vqmProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (vqmProgressBar == null) {
        break missingId;
      }

      // Groups are found like any other view, since Group extends View through ConstraintHelper.
      id = R.id.reservation_section_group;
      androidx.constraintlayout.widget.Group reservationSectionGroup = ViewBindings.findChildViewById(rootView, id);
      if (reservationSectionGroup == null) {
        break missingId;
      }

      id = R.id.active_reservation_section_group;
      androidx.constraintlayout.widget.Group activeReservationSectionGroup = ViewBindings.findChildViewById(rootView, id);
      if (activeReservationSectionGroup == null) {
        break missingId;
      }

      id = R.id.multiple_active_reservation_section_group;
      androidx.constraintlayout.widget.Group multipleActiveReservationSectionGroup = ViewBindings.findChildViewById(rootView, id);
      if (multipleActiveReservationSectionGroup == null) {
        break missingId;
      }

      id = R.id.no_reservation_section_group;
      androidx.constraintlayout.widget.Group noReservationSectionGroup = ViewBindings.findChildViewById(rootView, id);
      if (noReservationSectionGroup == null) {
        break missingId;
      }

      id = R.id.vqm_add_on_group;
      androidx.constraintlayout.widget.Group vqmAddOnGroup = ViewBindings.findChildViewById(rootView, id);
      if (vqmAddOnGroup == null) {
        break missingId;
      }

      id = R.id.vqm_error_group;
      androidx.constraintlayout.widget.Group vqmErrorGroup = ViewBindings.findChildViewById(rootView, id);
      if (vqmErrorGroup == null) {
        break missingId;
      }

      // The root is cast only here, after all 28 lookups, so a root of another class throws
      // ClassCastException instead of the missing-view exception.
      return new VqueueManagementScreenDialogBinding((androidx.constraintlayout.widget.ConstraintLayout) rootView, toolbar, topLayout, vqManagementPoiImageIv, vqManagementPoiNameTv, vqManagementHeadlineTv, vqManagementDescriptionTv, activeReservationViewPager, r1VqmMultipleRow, vqmActiveReservationMultiplePreviousSelector, vqmActiveReservationMultipleCountTV, vqmActiveReservationMultipleNextSelector, r1VqmCounterRow, vqmOptionMinusTv, vqmCounterTv, vqmOptionPlusTv, addOnRecyclerView, vqmErrorTv, vqManagementCta, vqManagementCtaLeftText, vqManagementCtaCenterText, vqManagementCtaRigthText, vqmProgressBar, reservationSectionGroup, activeReservationSectionGroup, multipleActiveReservationSectionGroup, noReservationSectionGroup, vqmAddOnGroup, vqmErrorGroup);
    }
    // For a layout without vqm_error_tv, the first sixteen lookups pass, bind breaks at that
    // check, and the message ends in id/vqm_error_tv.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
