/*
 * Supplies the cache size as an Integer: get() resolves an ActivityManager from its provider and
 * passes it to the module's providesCacheSize, which returns a primitive int.
 */
package com.libs.modules;

import android.app.ActivityManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ApplicationModule_ProvidesCacheSizeFactory implements Factory<Integer> {
  private final ApplicationModule module;

  /**
   * Resolved on every get(), so each new size is computed with the ActivityManager the provider
   * gives at that time.
   */
  private final Provider<ActivityManager> activityManagerProvider;

  public ApplicationModule_ProvidesCacheSizeFactory(
      ApplicationModule module, Provider<ActivityManager> activityManagerProvider) {
    this.module = module;
    this.activityManagerProvider = activityManagerProvider;
  }

  @Override
  public Integer get() {
    // The int from the static method is autoboxed into an Integer to satisfy Factory<Integer>.
    return providesCacheSize(module, activityManagerProvider.get());
  }

  public static ApplicationModule_ProvidesCacheSizeFactory create(
      ApplicationModule module, Provider<ActivityManager> activityManagerProvider) {
    return new ApplicationModule_ProvidesCacheSizeFactory(module, activityManagerProvider);
  }

  public static int providesCacheSize(
      ApplicationModule instance, ActivityManager activityManager) {
    // No null check is needed, because an int result can never be null.
    return instance.providesCacheSize(activityManager);
  }
}
