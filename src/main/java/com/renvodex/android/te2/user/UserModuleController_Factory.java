/*
 * Creates UserModuleController instances for the user component. get() pulls the repository,
 * delegate and cache from their providers for the constructor. It then pulls the context, config
 * and plugin provider and writes them into the new object through
 * UserModuleController_MembersInjector. Every get() builds a new controller and asks each provider
 * again.
 */
package com.renvodex.android.te2.user;

import android.content.Context;
import com.renvodex.android.te2.user.plugin.PluginProvider;
import dagger.internal.Factory;
import javax.inject.Provider;

// Stands for the class Dagger generates for the user component (the checked-in DaggerUserComponent calls it).
public final class UserModuleController_Factory implements Factory<UserModuleController> {
  private final Provider<UserRepository> userRepositoryProvider;
  private final Provider<UserModuleDelegate> userModuleDelegateProvider;
  private final Provider<UserCache> userCacheProvider;
  private final Provider<Context> contextProvider;
  private final Provider<UserModuleConfig> userModuleConfigProvider;
  private final Provider<PluginProvider> pluginProvider;

  public UserModuleController_Factory(Provider<UserRepository> userRepositoryProvider, Provider<UserModuleDelegate> userModuleDelegateProvider,
      Provider<UserCache> userCacheProvider, Provider<Context> contextProvider, Provider<UserModuleConfig> userModuleConfigProvider,
      Provider<PluginProvider> pluginProvider) {
    this.userRepositoryProvider = userRepositoryProvider;
    this.userModuleDelegateProvider = userModuleDelegateProvider;
    this.userCacheProvider = userCacheProvider;
    this.contextProvider = contextProvider;
    this.userModuleConfigProvider = userModuleConfigProvider;
    this.pluginProvider = pluginProvider;
  }

  @Override
  public UserModuleController get() {
    // Constructor arguments come first; context, userModuleConfig and pluginProvider are not yet
    // injected while the constructor runs, so code there cannot rely on them.
    UserModuleController instance = new UserModuleController(userRepositoryProvider.get(), userModuleDelegateProvider.get(), userCacheProvider.get());
    // Fields are filled in the order context, config, plugin provider; the instance is returned
    // only after all three are set.
    UserModuleController_MembersInjector.injectContext(instance, contextProvider.get());
    UserModuleController_MembersInjector.injectUserModuleConfig(instance, userModuleConfigProvider.get());
    UserModuleController_MembersInjector.injectPluginProvider(instance, pluginProvider.get());
    return instance;
  }

  /**
   * Only stores the six providers; nothing is resolved until get().
   */
  public static UserModuleController_Factory create(Provider<UserRepository> userRepositoryProvider, Provider<UserModuleDelegate> userModuleDelegateProvider,
      Provider<UserCache> userCacheProvider, Provider<Context> contextProvider, Provider<UserModuleConfig> userModuleConfigProvider,
      Provider<PluginProvider> pluginProvider) {
    return new UserModuleController_Factory(userRepositoryProvider, userModuleDelegateProvider, userCacheProvider, contextProvider, userModuleConfigProvider, pluginProvider);
  }
}
