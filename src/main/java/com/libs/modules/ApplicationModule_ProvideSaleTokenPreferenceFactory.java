/*
 * Supplies the sale-token StringPreference: get() resolves SharedPreferences, passes it to the
 * module's provideSaleTokenPreference and rejects a null result before returning it.
 */
package com.libs.modules;

import android.content.SharedPreferences;

import com.lanromex.glibs.preferences.StringPreference;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationModule_ProvideSaleTokenPreferenceFactory implements Factory<StringPreference> {
  private final ApplicationModule module;

  /**
   * This is a javax.inject Provider, so SharedPreferences is resolved only when a value is
   * requested.
   */
  private final Provider<SharedPreferences> prefsProvider;

  public ApplicationModule_ProvideSaleTokenPreferenceFactory(
      ApplicationModule module, Provider<SharedPreferences> prefsProvider) {
    this.module = module;
    this.prefsProvider = prefsProvider;
  }

  @Override
  public StringPreference get() {
    // The factory keeps no copy, so every call asks the module again.
    return provideSaleTokenPreference(module, prefsProvider.get());
  }

  public static ApplicationModule_ProvideSaleTokenPreferenceFactory create(
      ApplicationModule module, Provider<SharedPreferences> prefsProvider) {
    return new ApplicationModule_ProvideSaleTokenPreferenceFactory(module, prefsProvider);
  }

  public static StringPreference provideSaleTokenPreference(
      ApplicationModule instance, SharedPreferences prefs) {
    // A null from the module fails with a NullPointerException carrying this message.
    return Preconditions.checkNotNull(
        instance.provideSaleTokenPreference(prefs),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
