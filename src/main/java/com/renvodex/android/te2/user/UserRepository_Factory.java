/*
 * Creates UserRepository instances for the user component: get() resolves the cache, web service,
 * delegate and config providers and passes them, in that order, to the UserRepository constructor.
 */
package com.renvodex.android.te2.user;

import com.renvodex.android.te2.user.api.webservice.UserWebService;
import dagger.internal.Factory;
import javax.inject.Provider;

// Stands for the class Dagger generates for the user component (the checked-in DaggerUserComponent calls it).
public final class UserRepository_Factory implements Factory<UserRepository> {
  private final Provider<UserCache> userCacheProvider;
  private final Provider<UserWebService> userWebServiceProvider;
  private final Provider<UserModuleDelegate> userModuleDelegateProvider;
  private final Provider<UserModuleConfig> configProvider;

  public UserRepository_Factory(Provider<UserCache> userCacheProvider, Provider<UserWebService> userWebServiceProvider,
      Provider<UserModuleDelegate> userModuleDelegateProvider, Provider<UserModuleConfig> configProvider) {
    this.userCacheProvider = userCacheProvider;
    this.userWebServiceProvider = userWebServiceProvider;
    this.userModuleDelegateProvider = userModuleDelegateProvider;
    this.configProvider = configProvider;
  }

  @Override
  public UserRepository get() {
    // Providers are asked again on every call and a new repository is built each time; whether the
    // cache or web service is shared depends on what those providers return.
    return new UserRepository(userCacheProvider.get(), userWebServiceProvider.get(), userModuleDelegateProvider.get(), configProvider.get());
  }

  public static UserRepository_Factory create(Provider<UserCache> userCacheProvider, Provider<UserWebService> userWebServiceProvider,
      Provider<UserModuleDelegate> userModuleDelegateProvider, Provider<UserModuleConfig> configProvider) {
    // Only stores the providers; nothing is resolved until get().
    return new UserRepository_Factory(userCacheProvider, userWebServiceProvider, userModuleDelegateProvider, configProvider);
  }
}
