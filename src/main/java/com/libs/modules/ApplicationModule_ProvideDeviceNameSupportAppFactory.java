/*
 * Wraps ApplicationModule.provideDeviceNameSupportApp as a Dagger Factory. Each get call reads
 * SharedPreferences from the provider and delegates to the module, and the static methods let the
 * component build the factory or call the module directly.
 */
package com.libs.modules;

import android.content.SharedPreferences;

import com.lanromex.glibs.preferences.StringPreference;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationModule_ProvideDeviceNameSupportAppFactory
    implements Factory<StringPreference> {
  private final ApplicationModule module;

  private final Provider<SharedPreferences> prefsProvider;

  public ApplicationModule_ProvideDeviceNameSupportAppFactory(
      ApplicationModule module, Provider<SharedPreferences> prefsProvider) {
    this.module = module;
    this.prefsProvider = prefsProvider;
  }

  @Override
  public StringPreference get() {
    // The preferences instance is fetched anew per call, so this factory holds no state beyond its
    // two constructor arguments.
    return provideDeviceNameSupportApp(module, prefsProvider.get());
  }

  public static ApplicationModule_ProvideDeviceNameSupportAppFactory create(
      ApplicationModule module, Provider<SharedPreferences> prefsProvider) {
    return new ApplicationModule_ProvideDeviceNameSupportAppFactory(module, prefsProvider);
  }

  public static StringPreference provideDeviceNameSupportApp(
      ApplicationModule instance, SharedPreferences prefs) {
    // Turns a null module result into a NullPointerException carrying this message.
    return Preconditions.checkNotNull(
        instance.provideDeviceNameSupportApp(prefs),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
