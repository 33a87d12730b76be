/*
 * Supplies the UName StringPreference: get() resolves SharedPreferences from the provider and
 * hands it to the module's provideUName, then enforces a non-null result.
 */
package com.libs.modules;

import android.content.SharedPreferences;

import com.lanromex.glibs.preferences.StringPreference;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationModule_ProvideUNameFactory implements Factory<StringPreference> {
  private final ApplicationModule module;

  /**
   * The provider defers the lookup until a value is requested.
   */
  private final Provider<SharedPreferences> prefsProvider;

  public ApplicationModule_ProvideUNameFactory(
      ApplicationModule module, Provider<SharedPreferences> prefsProvider) {
    this.module = module;
    this.prefsProvider = prefsProvider;
  }

  @Override
  public StringPreference get() {
    // The factory stores no result, so every call reaches the module.
    return provideUName(module, prefsProvider.get());
  }

  public static ApplicationModule_ProvideUNameFactory create(
      ApplicationModule module, Provider<SharedPreferences> prefsProvider) {
    return new ApplicationModule_ProvideUNameFactory(module, prefsProvider);
  }

  public static StringPreference provideUName(ApplicationModule instance, SharedPreferences prefs) {
    // This throws a NullPointerException with this message if the module returns null.
    return Preconditions.checkNotNull(
        instance.provideUName(prefs),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
