/*
 * Supplies the thank StringPreference for injection: get() fetches SharedPreferences from its
 * provider, calls the module's provideThankPreference and rejects a null result before returning
 * it.
 */
package com.libs.modules;

import android.content.SharedPreferences;

import com.lanromex.glibs.preferences.StringPreference;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationModule_ProvideThankPreferenceFactory implements Factory<StringPreference> {
  private final ApplicationModule module;

  /**
   * The provider is resolved on every get(), so the factory itself never holds SharedPreferences.
   */
  private final Provider<SharedPreferences> prefsProvider;

  public ApplicationModule_ProvideThankPreferenceFactory(
      ApplicationModule module, Provider<SharedPreferences> prefsProvider) {
    this.module = module;
    this.prefsProvider = prefsProvider;
  }

  @Override
  public StringPreference get() {
    // Each call goes through the module again, because nothing is cached here.
    return provideThankPreference(module, prefsProvider.get());
  }

  public static ApplicationModule_ProvideThankPreferenceFactory create(
      ApplicationModule module, Provider<SharedPreferences> prefsProvider) {
    return new ApplicationModule_ProvideThankPreferenceFactory(module, prefsProvider);
  }

  public static StringPreference provideThankPreference(
      ApplicationModule instance, SharedPreferences prefs) {
    // A null from the module raises a NullPointerException with the message below.
    return Preconditions.checkNotNull(
        instance.provideThankPreference(prefs),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
