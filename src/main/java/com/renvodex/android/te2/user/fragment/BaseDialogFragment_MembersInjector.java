/*
 * Holds one static helper per settable dependency of BaseDialogFragment and cannot be
 * instantiated. Each helper passes its argument straight to the matching public setter, with no
 * null check or caching, so calling one again simply replaces the earlier value.
 */
package com.renvodex.android.te2.user.fragment;

import com.renvodex.android.te2.user.UserModuleController;
import com.renvodex.android.te2.user.analytics.AnalyticsManager;
import com.renvodex.android.te2.user.provider.UserLayoutProvider;

// Stands for the class Dagger generates for the user component (the checked-in DaggerUserComponent calls it).
public final class BaseDialogFragment_MembersInjector {
  private BaseDialogFragment_MembersInjector() {
  }

  public static void injectSetUserModuleController(BaseDialogFragment instance, UserModuleController userModuleController) {
    instance.setUserModuleController(userModuleController);
  }

  public static void injectSetUserLayoutProvider(BaseDialogFragment instance, UserLayoutProvider userLayoutProvider) {
    instance.setUserLayoutProvider(userLayoutProvider);
  }

  public static void injectSetAnalyticsManager(BaseDialogFragment instance, AnalyticsManager analyticsManager) {
    instance.setAnalyticsManager(analyticsManager);
  }
}
