/*
 * Supplies the Pword StringPreference: get() resolves SharedPreferences and forwards it to the
 * module's providePword, then enforces a non-null result.
 */
package com.libs.modules;

import android.content.SharedPreferences;

import com.lanromex.glibs.preferences.StringPreference;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationModule_ProvidePwordFactory implements Factory<StringPreference> {
  private final ApplicationModule module;

  /**
   * The provider is called inside get(), not in the constructor.
   */
  private final Provider<SharedPreferences> prefsProvider;

  public ApplicationModule_ProvidePwordFactory(
      ApplicationModule module, Provider<SharedPreferences> prefsProvider) {
    this.module = module;
    this.prefsProvider = prefsProvider;
  }

  @Override
  public StringPreference get() {
    // Each call goes back to the module, because the factory holds no result.
    return providePword(module, prefsProvider.get());
  }

  public static ApplicationModule_ProvidePwordFactory create(
      ApplicationModule module, Provider<SharedPreferences> prefsProvider) {
    return new ApplicationModule_ProvidePwordFactory(module, prefsProvider);
  }

  public static StringPreference providePword(
      ApplicationModule instance, SharedPreferences prefs) {
    // If the module returns null, this throws a NullPointerException with this message.
    return Preconditions.checkNotNull(
        instance.providePword(prefs),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
