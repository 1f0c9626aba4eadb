/*
 * Supplies UserCache instances to the user component's object graph: get() asks the context
 * provider and then the Gson provider for a value and passes both to the UserCache constructor.
 */
package com.renvodex.android.te2.user;

import android.content.Context;
import com.google.gson.Gson;
import dagger.internal.Factory;
import javax.inject.Provider;

// Stands for the class Dagger generates for the user component (the checked-in DaggerUserComponent calls it).
public final class UserCache_Factory implements Factory<UserCache> {
  private final Provider<Context> contextProvider;
  private final Provider<Gson> gsonProvider;

  public UserCache_Factory(Provider<Context> contextProvider, Provider<Gson> gsonProvider) {
    this.contextProvider = contextProvider;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public UserCache get() {
    // A new UserCache is built on every call; any sharing must come from whoever holds this
    // factory.
    return new UserCache(contextProvider.get(), gsonProvider.get());
  }

  public static UserCache_Factory create(Provider<Context> contextProvider, Provider<Gson> gsonProvider) {
    return new UserCache_Factory(contextProvider, gsonProvider);
  }
}
