/*
 * Writes the controller, analytics subject and plugin provider straight into UserModule's lateinit
 * properties, after which reading them no longer throws.
 */
package com.renvodex.android.te2.user;

import com.renvodex.android.te2.user.plugin.PluginProvider;
import com.renvodex.te2.core.AnalyticsEvent;
import io.reactivex.subjects.Subject;

// Stands for the class Dagger generates for the user component (the checked-in DaggerUserComponent calls it).
public final class UserModule_MembersInjector {
  private UserModule_MembersInjector() {
  }

  public static void injectUserModuleController(UserModule instance, UserModuleController userModuleController) {
    instance.userModuleController = userModuleController;
  }

  public static void injectAnalyticsEventSubject(UserModule instance, Subject<AnalyticsEvent> analyticsEventSubject) {
    // Whatever subject arrives here is what analyticsObservable exposes.
    instance.analyticsEventSubject = analyticsEventSubject;
  }

  public static void injectPluginProvider(UserModule instance, PluginProvider pluginProvider) {
    instance.pluginProvider = pluginProvider;
  }
}
