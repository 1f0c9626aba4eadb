/*
 * create() always returns one shared stateless factory, while get() builds a new PluginProvider on
 * every call, so sharing an instance is up to the caller.
 */
package com.renvodex.android.te2.user.plugin;

import dagger.internal.Factory;

// Stands for the class Dagger generates for the user component (the checked-in DaggerUserComponent calls it).
public final class PluginProvider_Factory implements Factory<PluginProvider> {
  private static final PluginProvider_Factory INSTANCE = new PluginProvider_Factory();

  @Override
  public PluginProvider get() {
    return new PluginProvider();
  }

  public static PluginProvider_Factory create() {
    return INSTANCE;
  }
}
