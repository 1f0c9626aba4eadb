/*
 * Supplies the UserModuleConfig that was passed to createUserModule, via
 * provideUserModuleConfig$user_release.
 */
package com.renvodex.android.te2.user;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

// Stands for the class Dagger generates for the user component (the checked-in DaggerUserComponent calls it).
public final class UserModule_ProvideUserModuleConfig$user_releaseFactory implements Factory<UserModuleConfig> {
  private final UserModule module;

  public UserModule_ProvideUserModuleConfig$user_releaseFactory(UserModule module) {
    this.module = module;
  }

  @Override
  public UserModuleConfig get() {
    // Same config object on every call, so changes made to it are seen by every holder; a null
    // result throws NullPointerException.
    return Preconditions.checkNotNullFromProvides(module.provideUserModuleConfig$user_release());
  }

  public static UserModule_ProvideUserModuleConfig$user_releaseFactory create(UserModule module) {
    return new UserModule_ProvideUserModuleConfig$user_releaseFactory(module);
  }
}
