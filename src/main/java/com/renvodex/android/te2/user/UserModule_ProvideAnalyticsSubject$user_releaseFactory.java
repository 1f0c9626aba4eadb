/*
 * Hands the user component the analytics subject by calling the module's
 * provideAnalyticsSubject$user_release method.
 */
package com.renvodex.android.te2.user;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

// Stands for the class Dagger generates for the user component (the checked-in DaggerUserComponent calls it).
public final class UserModule_ProvideAnalyticsSubject$user_releaseFactory implements Factory<io.reactivex.subjects.Subject<com.renvodex.te2.core.AnalyticsEvent>> {
  private final UserModule module;

  public UserModule_ProvideAnalyticsSubject$user_releaseFactory(UserModule module) {
    this.module = module;
  }

  @Override
  public io.reactivex.subjects.Subject<com.renvodex.te2.core.AnalyticsEvent> get() {
    // That method builds a new serialized PublishSubject on each call and this factory does not
    // cache it, so one shared subject needs caching by the caller. A null result throws
    // NullPointerException.
    return Preconditions.checkNotNullFromProvides(module.provideAnalyticsSubject$user_release());
  }

  public static UserModule_ProvideAnalyticsSubject$user_releaseFactory create(UserModule module) {
    return new UserModule_ProvideAnalyticsSubject$user_releaseFactory(module);
  }
}
