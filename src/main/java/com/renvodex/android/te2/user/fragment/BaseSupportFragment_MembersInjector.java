/*
 * Static setters write a UserModuleController and an AnalyticsManager straight into a
 * BaseSupportFragment's fields; each call overwrites the field, and nothing here checks for null.
 */
package com.renvodex.android.te2.user.fragment;

import com.renvodex.android.te2.user.UserModuleController;
import com.renvodex.android.te2.user.analytics.AnalyticsManager;

// Stands for the class Dagger generates for the user component (the checked-in DaggerUserComponent calls it).
public final class BaseSupportFragment_MembersInjector {
  /**
   * The private constructor leaves only the static methods usable.
   */
  private BaseSupportFragment_MembersInjector() {
  }

  public static void injectUserModuleController(BaseSupportFragment instance, UserModuleController userModuleController) {
    instance.userModuleController = userModuleController;
  }

  public static void injectAnalyticsManager(BaseSupportFragment instance, AnalyticsManager analyticsManager) {
    instance.analyticsManager = analyticsManager;
  }
}
