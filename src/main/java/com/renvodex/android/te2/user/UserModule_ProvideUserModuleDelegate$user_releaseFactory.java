/*
 * Supplies the host's UserModuleDelegate to the user graph through
 * provideUserModuleDelegate$user_release.
 */
package com.renvodex.android.te2.user;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

// Stands for the class Dagger generates for the user component (the checked-in DaggerUserComponent calls it).
public final class UserModule_ProvideUserModuleDelegate$user_releaseFactory implements Factory<UserModuleDelegate> {
  private final UserModule module;

  public UserModule_ProvideUserModuleDelegate$user_releaseFactory(UserModule module) {
    this.module = module;
  }

  @Override
  public UserModuleDelegate get() {
    // Returns the delegate given to createUserModule, the same object every time;
    // checkNotNullFromProvides turns a null into NullPointerException.
    return Preconditions.checkNotNullFromProvides(module.provideUserModuleDelegate$user_release());
  }

  public static UserModule_ProvideUserModuleDelegate$user_releaseFactory create(UserModule module) {
    return new UserModule_ProvideUserModuleDelegate$user_releaseFactory(module);
  }
}
