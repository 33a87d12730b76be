/*
 * Wraps ApplicationModule.provideKnockFilterPosition as a Dagger Factory: get obtains
 * SharedPreferences from the injected provider and delegates to the module. The static create and
 * provide methods give the component both construction paths.
 */
package com.libs.modules;

import android.content.SharedPreferences;

import com.lanromex.glibs.preferences.IntPreference;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationModule_ProvideKnockFilterPositionFactory
    implements Factory<IntPreference> {
  private final ApplicationModule module;

  private final Provider<SharedPreferences> prefsProvider;

  public ApplicationModule_ProvideKnockFilterPositionFactory(
      ApplicationModule module, Provider<SharedPreferences> prefsProvider) {
    this.module = module;
    this.prefsProvider = prefsProvider;
  }

  @Override
  public IntPreference get() {
    // The provider is consulted on each call rather than once at construction, so construction
    // order does not matter.
    return provideKnockFilterPosition(module, prefsProvider.get());
  }

  public static ApplicationModule_ProvideKnockFilterPositionFactory create(
      ApplicationModule module, Provider<SharedPreferences> prefsProvider) {
    return new ApplicationModule_ProvideKnockFilterPositionFactory(module, prefsProvider);
  }

  public static IntPreference provideKnockFilterPosition(
      ApplicationModule instance, SharedPreferences prefs) {
    // The non-null check stops a null IntPreference with a NullPointerException and this message.
    return Preconditions.checkNotNull(
        instance.provideKnockFilterPosition(prefs),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
