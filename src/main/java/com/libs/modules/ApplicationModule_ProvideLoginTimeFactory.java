/*
 * Supplies the login-time StringPreference: get() resolves SharedPreferences and hands it to the
 * module's provideLoginTime, then rejects a null result.
 */
package com.libs.modules;

import android.content.SharedPreferences;

import com.lanromex.glibs.preferences.StringPreference;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationModule_ProvideLoginTimeFactory implements Factory<StringPreference> {
  private final ApplicationModule module;

  /**
   * Looked up again on every get(), so whatever instance the provider gives at that moment is the
   * one used.
   */
  private final Provider<SharedPreferences> prefsProvider;

  public ApplicationModule_ProvideLoginTimeFactory(
      ApplicationModule module, Provider<SharedPreferences> prefsProvider) {
    this.module = module;
    this.prefsProvider = prefsProvider;
  }

  @Override
  public StringPreference get() {
    // Each call goes back to the module, because nothing is stored in this factory.
    return provideLoginTime(module, prefsProvider.get());
  }

  public static ApplicationModule_ProvideLoginTimeFactory create(
      ApplicationModule module, Provider<SharedPreferences> prefsProvider) {
    return new ApplicationModule_ProvideLoginTimeFactory(module, prefsProvider);
  }

  public static StringPreference provideLoginTime(
      ApplicationModule instance, SharedPreferences prefs) {
    // A null result fails here with a NullPointerException carrying this message.
    return Preconditions.checkNotNull(
        instance.provideLoginTime(prefs),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
