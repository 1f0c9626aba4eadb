/*
 * Supplies UserFragmentProvider to the user graph through the module's
 * providerFragmentProvider$user_release.
 */
package com.renvodex.android.te2.user;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

// Stands for the class Dagger generates for the user component (the checked-in DaggerUserComponent calls it).
public final class UserModule_ProviderFragmentProvider$user_releaseFactory implements Factory<com.renvodex.android.te2.user.provider.UserFragmentProvider> {
  private final UserModule module;

  public UserModule_ProviderFragmentProvider$user_releaseFactory(UserModule module) {
    this.module = module;
  }

  @Override
  public com.renvodex.android.te2.user.provider.UserFragmentProvider get() {
    // A new UserFragmentProvider is built on every call unless the caller caches it; the null
    // check throws NullPointerException if the module returns null.
    return Preconditions.checkNotNullFromProvides(module.providerFragmentProvider$user_release());
  }

  public static UserModule_ProviderFragmentProvider$user_releaseFactory create(UserModule module) {
    return new UserModule_ProviderFragmentProvider$user_releaseFactory(module);
  }
}
