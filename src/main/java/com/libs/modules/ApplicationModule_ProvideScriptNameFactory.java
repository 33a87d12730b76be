/*
 * Supplies the script-name StringPreference: get() fetches SharedPreferences from the provider and
 * passes it to the module's provideScriptName, and a null result is turned into an exception.
 */
package com.libs.modules;

import android.content.SharedPreferences;

import com.lanromex.glibs.preferences.StringPreference;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationModule_ProvideScriptNameFactory implements Factory<StringPreference> {
  private final ApplicationModule module;

  /**
   * The provider defers the SharedPreferences lookup until get() is called.
   */
  private final Provider<SharedPreferences> prefsProvider;

  public ApplicationModule_ProvideScriptNameFactory(
      ApplicationModule module, Provider<SharedPreferences> prefsProvider) {
    this.module = module;
    this.prefsProvider = prefsProvider;
  }

  @Override
  public StringPreference get() {
    // Nothing is cached, so each request goes through the module again.
    return provideScriptName(module, prefsProvider.get());
  }

  public static ApplicationModule_ProvideScriptNameFactory create(
      ApplicationModule module, Provider<SharedPreferences> prefsProvider) {
    return new ApplicationModule_ProvideScriptNameFactory(module, prefsProvider);
  }

  public static StringPreference provideScriptName(
      ApplicationModule instance, SharedPreferences prefs) {
    // A null return raises a NullPointerException with this message instead of reaching an
    // injection site.
    return Preconditions.checkNotNull(
        instance.provideScriptName(prefs),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
