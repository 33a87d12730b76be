/*
 * Supplies the PDT StringPreference: get() resolves SharedPreferences and passes it to the
 * module's providePDT, and a null result is rejected before it is returned.
 */
package com.libs.modules;

import android.content.SharedPreferences;

import com.lanromex.glibs.preferences.StringPreference;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationModule_ProvidePDTFactory implements Factory<StringPreference> {
  private final ApplicationModule module;

  /**
   * The provider is deferred, so SharedPreferences is fetched only when a value is requested.
   */
  private final Provider<SharedPreferences> prefsProvider;

  public ApplicationModule_ProvidePDTFactory(
      ApplicationModule module, Provider<SharedPreferences> prefsProvider) {
    this.module = module;
    this.prefsProvider = prefsProvider;
  }

  @Override
  public StringPreference get() {
    // The factory keeps no cache, so every call reaches the module afresh.
    return providePDT(module, prefsProvider.get());
  }

  public static ApplicationModule_ProvidePDTFactory create(
      ApplicationModule module, Provider<SharedPreferences> prefsProvider) {
    return new ApplicationModule_ProvidePDTFactory(module, prefsProvider);
  }

  public static StringPreference providePDT(ApplicationModule instance, SharedPreferences prefs) {
    // This throws a NullPointerException with this message when the module method returns null.
    return Preconditions.checkNotNull(
        instance.providePDT(prefs), "Cannot return null from a non-@Nullable @Provides method");
  }
}
