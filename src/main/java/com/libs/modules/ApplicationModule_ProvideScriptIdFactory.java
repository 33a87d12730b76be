/*
 * Supplies the script-id IntPreference to Dagger: get() reads SharedPreferences from its provider,
 * calls the module's provideScriptId with it and requires that the result is not null.
 */
package com.libs.modules;

import android.content.SharedPreferences;

import com.lanromex.glibs.preferences.IntPreference;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationModule_ProvideScriptIdFactory implements Factory<IntPreference> {
  private final ApplicationModule module;

  /**
   * Looked up on each get(), not at construction time.
   */
  private final Provider<SharedPreferences> prefsProvider;

  public ApplicationModule_ProvideScriptIdFactory(
      ApplicationModule module, Provider<SharedPreferences> prefsProvider) {
    this.module = module;
    this.prefsProvider = prefsProvider;
  }

  @Override
  public IntPreference get() {
    // This factory stores no result, so repeated calls each reach the module.
    return provideScriptId(module, prefsProvider.get());
  }

  public static ApplicationModule_ProvideScriptIdFactory create(
      ApplicationModule module, Provider<SharedPreferences> prefsProvider) {
    return new ApplicationModule_ProvideScriptIdFactory(module, prefsProvider);
  }

  public static IntPreference provideScriptId(
      ApplicationModule instance, SharedPreferences prefs) {
    // This throws a NullPointerException with the message below if the module returns null.
    return Preconditions.checkNotNull(
        instance.provideScriptId(prefs),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
