/*
 * Holds static helpers only and cannot be instantiated. injectSetContext passes the component's
 * Context into a view model through its public setter.
 */
package com.renvodex.android.te2.user.base;

import android.content.Context;

// Stands for the class Dagger generates for the user component (the checked-in DaggerUserComponent calls it).
public final class BaseViewModel_MembersInjector {
  private BaseViewModel_MembersInjector() {
  }

  public static void injectSetContext(BaseViewModel instance, Context context) {
    instance.setContext(context);
  }
}
