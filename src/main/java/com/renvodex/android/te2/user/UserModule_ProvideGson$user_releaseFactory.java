/*
 * Supplies Gson to the user graph through the module's provideGson$user_release.
 */
package com.renvodex.android.te2.user;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

// Stands for the class Dagger generates for the user component (the checked-in DaggerUserComponent calls it).
public final class UserModule_ProvideGson$user_releaseFactory implements Factory<com.google.gson.Gson> {
  private final UserModule module;

  public UserModule_ProvideGson$user_releaseFactory(UserModule module) {
    this.module = module;
  }

  @Override
  public com.google.gson.Gson get() {
    // The module method returns a new default Gson per call and nothing here caches it; null would
    // throw NullPointerException.
    return Preconditions.checkNotNullFromProvides(module.provideGson$user_release());
  }

  public static UserModule_ProvideGson$user_releaseFactory create(UserModule module) {
    return new UserModule_ProvideGson$user_releaseFactory(module);
  }
}
