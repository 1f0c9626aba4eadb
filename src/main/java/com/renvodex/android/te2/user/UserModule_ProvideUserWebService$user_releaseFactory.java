/*
 * Supplies UserWebService to the user graph by calling provideUserWebService$user_release on the
 * module.
 */
package com.renvodex.android.te2.user;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

// Stands for the class Dagger generates for the user component (the checked-in DaggerUserComponent calls it).
public final class UserModule_ProvideUserWebService$user_releaseFactory implements Factory<com.renvodex.android.te2.user.api.webservice.UserWebService> {
  private final UserModule module;

  public UserModule_ProvideUserWebService$user_releaseFactory(UserModule module) {
    this.module = module;
  }

  @Override
  public com.renvodex.android.te2.user.api.webservice.UserWebService get() {
    // Each call wraps the module's one UserRetrofitApi in a new UserWebService, since neither side
    // caches; null results throw NullPointerException.
    return Preconditions.checkNotNullFromProvides(module.provideUserWebService$user_release());
  }

  public static UserModule_ProvideUserWebService$user_releaseFactory create(UserModule module) {
    return new UserModule_ProvideUserWebService$user_releaseFactory(module);
  }
}
