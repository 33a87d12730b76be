/*
 * Builds the BooleanPreference named "one preference" for injection: get() takes SharedPreferences
 * from the provider, calls the module's provideOnePreference with it and checks that the result is
 * not null.
 */
package com.libs.modules;

import android.content.SharedPreferences;

import com.lanromex.glibs.preferences.BooleanPreference;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationModule_ProvideOnePreferenceFactory implements Factory<BooleanPreference> {
  private final ApplicationModule module;

  private final Provider<SharedPreferences> prefsProvider;

  public ApplicationModule_ProvideOnePreferenceFactory(
      ApplicationModule module, Provider<SharedPreferences> prefsProvider) {
    this.module = module;
    // Both references are stored as given and are not checked here, so a null module only fails
    // later inside get().
    this.prefsProvider = prefsProvider;
  }

  @Override
  public BooleanPreference get() {
    // SharedPreferences is resolved on each call before the module method runs.
    return provideOnePreference(module, prefsProvider.get());
  }

  public static ApplicationModule_ProvideOnePreferenceFactory create(
      ApplicationModule module, Provider<SharedPreferences> prefsProvider) {
    return new ApplicationModule_ProvideOnePreferenceFactory(module, prefsProvider);
  }

  public static BooleanPreference provideOnePreference(
      ApplicationModule instance, SharedPreferences prefs) {
    // A null from the module throws a NullPointerException with the text below.
    return Preconditions.checkNotNull(
        instance.provideOnePreference(prefs),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
