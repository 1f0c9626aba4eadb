/*
 * Injects BaseActivity's four dependencies by calling its public setters, one method per
 * dependency, with no validation of the values.
 */
package com.renvodex.android.te2.user.activity;

import com.renvodex.android.te2.user.UserModuleController;
import com.renvodex.android.te2.user.analytics.AnalyticsManager;
import com.renvodex.android.te2.user.provider.UserFragmentProvider;
import com.renvodex.android.te2.user.provider.UserLayoutProvider;

// Stands for the class Dagger generates for the user component (the checked-in DaggerUserComponent calls it).
public final class BaseActivity_MembersInjector {
  private BaseActivity_MembersInjector() {
  }

  public static void injectSetUserModuleController(BaseActivity instance, UserModuleController userModuleController) {
    // Going through the setter means a subclass override of it also runs during injection.
    instance.setUserModuleController(userModuleController);
  }

  public static void injectSetUserLayoutProvider(BaseActivity instance, UserLayoutProvider userLayoutProvider) {
    instance.setUserLayoutProvider(userLayoutProvider);
  }

  public static void injectSetUserFragmentProvider(BaseActivity instance, UserFragmentProvider userFragmentProvider) {
    instance.setUserFragmentProvider(userFragmentProvider);
  }

  /**
   * No null check here, so a null analytics manager is stored as-is.
   */
  public static void injectSetAnalyticsManager(BaseActivity instance, AnalyticsManager analyticsManager) {
    instance.setAnalyticsManager(analyticsManager);
  }
}
