/*
 * Supplies the IntPreference for the last-name filter position to Dagger: get() reads
 * SharedPreferences from its provider and passes it to the module, which must return a non-null
 * value.
 */
package com.libs.modules;

import android.content.SharedPreferences;

import com.lanromex.glibs.preferences.IntPreference;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationModule_ProvideLastNameFilterPositionFactory implements Factory<IntPreference> {
  private final ApplicationModule module;

  /**
   * This is a Provider, so SharedPreferences is looked up only when get() runs, not when the
   * factory is built.
   */
  private final Provider<SharedPreferences> prefsProvider;

  public ApplicationModule_ProvideLastNameFilterPositionFactory(
      ApplicationModule module, Provider<SharedPreferences> prefsProvider) {
    this.module = module;
    this.prefsProvider = prefsProvider;
  }

  @Override
  public IntPreference get() {
    // The factory keeps no cache, so each call asks the module again.
    return provideLastNameFilterPosition(module, prefsProvider.get());
  }

  public static ApplicationModule_ProvideLastNameFilterPositionFactory create(
      ApplicationModule module, Provider<SharedPreferences> prefsProvider) {
    return new ApplicationModule_ProvideLastNameFilterPositionFactory(module, prefsProvider);
  }

  public static IntPreference provideLastNameFilterPosition(
      ApplicationModule instance, SharedPreferences prefs) {
    // If the module returns null, this throws a NullPointerException with the message below
    // instead of passing null on to an injection site.
    return Preconditions.checkNotNull(
        instance.provideLastNameFilterPosition(prefs),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
