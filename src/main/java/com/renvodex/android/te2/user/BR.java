package com.renvodex.android.te2.user;

/**
 * The data-binding ids of the user module's bindable properties and layout variables (as the data
 * binding compiler writes them).
 */
public class BR {
  public static final int _all = 0;

  public static final int message = 1;

  public static final int notificationMessage = 2;

  public static final int notificationTitle = 3;

  public static final int notificationType = 4;

  public static final int showNotification = 5;

  public static final int showNotificationDismiss = 6;

  public static final int showNotificationNo = 7;

  public static final int showNotificationYes = 8;

  public static final int verification = 9;
}
