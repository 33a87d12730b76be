/*
 * Supplies the street-filter-position IntPreference: get() resolves SharedPreferences, hands it to
 * the module's provideStreetFilterPosition and checks the result for null before returning it.
 */
package com.libs.modules;

import android.content.SharedPreferences;

import com.lanromex.glibs.preferences.IntPreference;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationModule_ProvideStreetFilterPositionFactory implements Factory<IntPreference> {
  private final ApplicationModule module;

  /**
   * Resolved lazily inside get(), so constructing the factory does not touch SharedPreferences.
   */
  private final Provider<SharedPreferences> prefsProvider;

  public ApplicationModule_ProvideStreetFilterPositionFactory(
      ApplicationModule module, Provider<SharedPreferences> prefsProvider) {
    this.module = module;
    this.prefsProvider = prefsProvider;
  }

  @Override
  public IntPreference get() {
    // The factory holds no result, so each call asks the module again.
    return provideStreetFilterPosition(module, prefsProvider.get());
  }

  public static ApplicationModule_ProvideStreetFilterPositionFactory create(
      ApplicationModule module, Provider<SharedPreferences> prefsProvider) {
    return new ApplicationModule_ProvideStreetFilterPositionFactory(module, prefsProvider);
  }

  public static IntPreference provideStreetFilterPosition(
      ApplicationModule instance, SharedPreferences prefs) {
    // If the module returns null, this throws a NullPointerException with the message below.
    return Preconditions.checkNotNull(
        instance.provideStreetFilterPosition(prefs),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
