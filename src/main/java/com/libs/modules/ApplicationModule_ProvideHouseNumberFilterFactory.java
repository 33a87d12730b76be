/*
 * Wraps ApplicationModule.provideHouseNumberFilter as a Dagger Factory, passing the provided
 * SharedPreferences to the module method whenever a value is requested. Reuse of one wrapper
 * depends on the component wrapping this factory.
 */
package com.libs.modules;

import android.content.SharedPreferences;

import com.lanromex.glibs.preferences.StringPreference;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationModule_ProvideHouseNumberFilterFactory
    implements Factory<StringPreference> {
  private final ApplicationModule module;

  private final Provider<SharedPreferences> prefsProvider;

  public ApplicationModule_ProvideHouseNumberFilterFactory(
      ApplicationModule module, Provider<SharedPreferences> prefsProvider) {
    this.module = module;
    this.prefsProvider = prefsProvider;
  }

  @Override
  public StringPreference get() {
    // Every call delegates afresh, so two calls yield two wrappers unless the component caches the
    // result.
    return provideHouseNumberFilter(module, prefsProvider.get());
  }

  public static ApplicationModule_ProvideHouseNumberFilterFactory create(
      ApplicationModule module, Provider<SharedPreferences> prefsProvider) {
    return new ApplicationModule_ProvideHouseNumberFilterFactory(module, prefsProvider);
  }

  public static StringPreference provideHouseNumberFilter(
      ApplicationModule instance, SharedPreferences prefs) {
    // Rejects a null from the module with a NullPointerException bearing this message.
    return Preconditions.checkNotNull(
        instance.provideHouseNumberFilter(prefs),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
