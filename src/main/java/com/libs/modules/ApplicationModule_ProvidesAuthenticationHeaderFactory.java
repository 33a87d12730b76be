/*
 * Supplies the authentication-header StringPreference to Dagger: get() resolves SharedPreferences
 * from the provider, passes it to the module's providesAuthenticationHeader and requires that the
 * result is not null.
 */
package com.libs.modules;

import android.content.SharedPreferences;

import com.lanromex.glibs.preferences.StringPreference;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationModule_ProvidesAuthenticationHeaderFactory implements Factory<StringPreference> {
  private final ApplicationModule module;

  /**
   * SharedPreferences is fetched from this provider inside get(), not when the factory is built.
   */
  private final Provider<SharedPreferences> prefsProvider;

  public ApplicationModule_ProvidesAuthenticationHeaderFactory(
      ApplicationModule module, Provider<SharedPreferences> prefsProvider) {
    this.module = module;
    this.prefsProvider = prefsProvider;
  }

  @Override
  public StringPreference get() {
    // The factory keeps no cache, so each call asks the module again.
    return providesAuthenticationHeader(module, prefsProvider.get());
  }

  public static ApplicationModule_ProvidesAuthenticationHeaderFactory create(
      ApplicationModule module, Provider<SharedPreferences> prefsProvider) {
    return new ApplicationModule_ProvidesAuthenticationHeaderFactory(module, prefsProvider);
  }

  public static StringPreference providesAuthenticationHeader(
      ApplicationModule instance, SharedPreferences prefs) {
    // A null return is rejected with a NullPointerException carrying this message.
    return Preconditions.checkNotNull(
        instance.providesAuthenticationHeader(prefs),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
