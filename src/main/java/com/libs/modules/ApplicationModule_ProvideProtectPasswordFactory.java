/*
 * Supplies the protect-password StringPreference to Dagger: get() fetches SharedPreferences from
 * the provider, calls the module's provideProtectPassword and requires a non-null result.
 */
package com.libs.modules;

import android.content.SharedPreferences;

import com.lanromex.glibs.preferences.StringPreference;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationModule_ProvideProtectPasswordFactory implements Factory<StringPreference> {
  private final ApplicationModule module;

  /**
   * Resolved per call, so the factory can exist before any SharedPreferences value is needed.
   */
  private final Provider<SharedPreferences> prefsProvider;

  public ApplicationModule_ProvideProtectPasswordFactory(
      ApplicationModule module, Provider<SharedPreferences> prefsProvider) {
    this.module = module;
    this.prefsProvider = prefsProvider;
  }

  @Override
  public StringPreference get() {
    // Nothing is cached here, so repeated calls call the module again each time.
    return provideProtectPassword(module, prefsProvider.get());
  }

  public static ApplicationModule_ProvideProtectPasswordFactory create(
      ApplicationModule module, Provider<SharedPreferences> prefsProvider) {
    return new ApplicationModule_ProvideProtectPasswordFactory(module, prefsProvider);
  }

  public static StringPreference provideProtectPassword(
      ApplicationModule instance, SharedPreferences prefs) {
    // A null return from the module raises a NullPointerException with the message below instead
    // of being injected.
    return Preconditions.checkNotNull(
        instance.provideProtectPassword(prefs),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
