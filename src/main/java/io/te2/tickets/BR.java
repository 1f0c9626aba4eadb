/*
 * Each constant is an id handed to a binding's notifyPropertyChanged or setVariable; _all, which
 * is 0, tells a binding that every property changed.
 */
package io.te2.tickets;

/**
 * The data-binding ids of the tickets module's bindable properties and layout variables (as the
 * data binding compiler writes them).
 */
public class BR {
  public static final int _all = 0;

  public static final int barcodeNumber = 1;

  public static final int email = 2;

  public static final int emailError = 3;

  public static final int orderIDNumber = 4;

  public static final int orderIdNumberError = 5;

  public static final int viewModel = 6;

  public static final int validateTicketViewModel = 7;
}
