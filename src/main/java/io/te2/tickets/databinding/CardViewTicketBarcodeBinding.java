/*
 * Binds the card_view_ticket_barcode layout, whose root is a ConstraintLayout that also serves as
 * the ticketContainer field. The inflate overloads inflate the layout unattached, optionally add
 * it to the parent, and hand the new root to bind. bind fetches the five child views by ID in a
 * fixed order. It throws a NullPointerException naming the first one absent, so a returned binding
 * never holds a null field.
 */
package io.te2.tickets.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import io.te2.tickets.R;

public final class CardViewTicketBarcodeBinding implements ViewBinding {
  /**
   * The same object as ticketContainer; both come from the single root passed to bind.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ticketBarcode;

  @NonNull
  public final LinearLayout ticketBarcodeBorder;

  @NonNull
  public final ConstraintLayout ticketContainer;

  @NonNull
  public final TextView ticketDisplayName;

  @NonNull
  public final ImageView ticketIcon;

  @NonNull
  public final TextView ticketNumber;

  private CardViewTicketBarcodeBinding(@NonNull final ConstraintLayout rootView,
      @NonNull final ImageView ticketBarcode, @NonNull final LinearLayout ticketBarcodeBorder,
      @NonNull final ConstraintLayout ticketContainer, @NonNull final TextView ticketDisplayName,
      @NonNull final ImageView ticketIcon, @NonNull final TextView ticketNumber) {
    this.rootView = rootView;
    this.ticketBarcode = ticketBarcode;
    this.ticketBarcodeBorder = ticketBarcodeBorder;
    this.ticketContainer = ticketContainer;
    this.ticketDisplayName = ticketDisplayName;
    this.ticketIcon = ticketIcon;
    this.ticketNumber = ticketNumber;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CardViewTicketBarcodeBinding inflate(@NonNull final LayoutInflater inflater) {
    // With no parent, the root is neither attached nor given parent layout params; the caller must
    // add it to a view hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CardViewTicketBarcodeBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // The third argument is false so the inflater returns the new root instead of the parent,
    // which bind needs; the optional attach is done by addView below.
    final View root = inflater.inflate(R.layout.card_view_ticket_barcode, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CardViewTicketBarcodeBinding bind(@NonNull final View rootView) {
    // Each lookup records its ID in `id` so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.ticket_barcode;
      final ImageView ticketBarcode = ViewBindings.findChildViewById(rootView, id);
      if (ticketBarcode == null) {
        break missingId;
      }

      id = R.id.ticket_barcode_border;
      final LinearLayout ticketBarcodeBorder = ViewBindings.findChildViewById(rootView, id);
      if (ticketBarcodeBorder == null) {
        break missingId;
      }

      // The container is the root itself rather than a looked-up child, so the root passed to bind
      // must be a ConstraintLayout. Any other type throws ClassCastException here, after the
      // barcode and border lookups have already passed.
      final ConstraintLayout ticketContainer = (ConstraintLayout) rootView;

      id = R.id.ticket_display_name;
      final TextView ticketDisplayName = ViewBindings.findChildViewById(rootView, id);
      if (ticketDisplayName == null) {
        break missingId;
      }

      id = R.id.ticket_icon;
      final ImageView ticketIcon = ViewBindings.findChildViewById(rootView, id);
      if (ticketIcon == null) {
        break missingId;
      }

      id = R.id.ticket_number;
      final TextView ticketNumber = ViewBindings.findChildViewById(rootView, id);
      if (ticketNumber == null) {
        break missingId;
      }

      return new CardViewTicketBarcodeBinding((ConstraintLayout) rootView, ticketBarcode,
          ticketBarcodeBorder, ticketContainer, ticketDisplayName, ticketIcon, ticketNumber);
    }
    // The labeled block is left only by break, so id holds the ID that failed; for example, if
    // ticket_barcode and ticket_barcode_border are found but ticket_display_name is not, the
    // message names ticket_display_name.
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
