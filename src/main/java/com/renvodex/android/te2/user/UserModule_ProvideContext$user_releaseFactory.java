/*
 * Supplies the Context for the user graph by calling the module's provideContext$user_release.
 */
package com.renvodex.android.te2.user;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

// Stands for the class Dagger generates for the user component (the checked-in DaggerUserComponent calls it).
public final class UserModule_ProvideContext$user_releaseFactory implements Factory<android.content.Context> {
  private final UserModule module;

  public UserModule_ProvideContext$user_releaseFactory(UserModule module) {
    this.module = module;
  }

  @Override
  public android.content.Context get() {
    // Returns the Application given to createUserModule, the same object every call;
    // checkNotNullFromProvides throws NullPointerException on null.
    return Preconditions.checkNotNullFromProvides(module.provideContext$user_release());
  }

  public static UserModule_ProvideContext$user_releaseFactory create(UserModule module) {
    return new UserModule_ProvideContext$user_releaseFactory(module);
  }
}
