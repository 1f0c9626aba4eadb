/*
 * Sets the three field-injected dependencies of UserModuleController; UserModuleController_Factory
 * calls these right after the constructor.
 */
package com.renvodex.android.te2.user;

import android.content.Context;
import com.renvodex.android.te2.user.plugin.PluginProvider;

// Stands for the class Dagger generates for the user component (the checked-in DaggerUserComponent calls it).
public final class UserModuleController_MembersInjector {
  private UserModuleController_MembersInjector() {
  }

  public static void injectContext(UserModuleController instance, Context context) {
    // A plain field write with no null check, so a null provider result is stored as-is.
    instance.context = context;
  }

  public static void injectUserModuleConfig(UserModuleController instance, UserModuleConfig userModuleConfig) {
    instance.userModuleConfig = userModuleConfig;
  }

  public static void injectPluginProvider(UserModuleController instance, PluginProvider pluginProvider) {
    instance.pluginProvider = pluginProvider;
  }
}
