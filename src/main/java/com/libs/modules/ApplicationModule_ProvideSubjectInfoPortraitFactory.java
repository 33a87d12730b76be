/*
 * Supplies the subject-info-portrait BooleanPreference to Dagger: get() takes SharedPreferences
 * from the provider, calls the module's provideSubjectInfoPortrait with it and rejects a null
 * result.
 */
package com.libs.modules;

import android.content.SharedPreferences;

import com.lanromex.glibs.preferences.BooleanPreference;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationModule_ProvideSubjectInfoPortraitFactory implements Factory<BooleanPreference> {
  private final ApplicationModule module;

  /**
   * The provider is called on every get(), so the preferences used are whatever the provider gives
   * at that time.
   */
  private final Provider<SharedPreferences> prefsProvider;

  public ApplicationModule_ProvideSubjectInfoPortraitFactory(
      ApplicationModule module, Provider<SharedPreferences> prefsProvider) {
    this.module = module;
    this.prefsProvider = prefsProvider;
  }

  @Override
  public BooleanPreference get() {
    // The factory keeps no cache, so each call reaches the module afresh.
    return provideSubjectInfoPortrait(module, prefsProvider.get());
  }

  public static ApplicationModule_ProvideSubjectInfoPortraitFactory create(
      ApplicationModule module, Provider<SharedPreferences> prefsProvider) {
    return new ApplicationModule_ProvideSubjectInfoPortraitFactory(module, prefsProvider);
  }

  public static BooleanPreference provideSubjectInfoPortrait(
      ApplicationModule instance, SharedPreferences prefs) {
    // A null from the module throws a NullPointerException with this message.
    return Preconditions.checkNotNull(
        instance.provideSubjectInfoPortrait(prefs),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
