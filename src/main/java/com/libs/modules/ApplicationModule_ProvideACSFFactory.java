/*
 * Wraps ApplicationModule.provideACSF as a Dagger Factory: get pulls SharedPreferences from its
 * provider and hands it to the module method. Any singleton caching is applied by the component
 * around this factory.
 */
package com.libs.modules;

import android.content.SharedPreferences;

import com.lanromex.glibs.preferences.BooleanPreference;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationModule_ProvideACSFFactory implements Factory<BooleanPreference> {
  private final ApplicationModule module;

  private final Provider<SharedPreferences> prefsProvider;

  public ApplicationModule_ProvideACSFFactory(
      ApplicationModule module, Provider<SharedPreferences> prefsProvider) {
    this.module = module;
    this.prefsProvider = prefsProvider;
  }

  @Override
  public BooleanPreference get() {
    // Returns a new wrapper on every call, because this class keeps no instance.
    return provideACSF(module, prefsProvider.get());
  }

  public static ApplicationModule_ProvideACSFFactory create(
      ApplicationModule module, Provider<SharedPreferences> prefsProvider) {
    return new ApplicationModule_ProvideACSFFactory(module, prefsProvider);
  }

  public static BooleanPreference provideACSF(
      ApplicationModule instance, SharedPreferences prefs) {
    // A null from the module raises a NullPointerException with this message instead of reaching
    // an injection site.
    return Preconditions.checkNotNull(
        instance.provideACSF(prefs), "Cannot return null from a non-@Nullable @Provides method");
  }
}
