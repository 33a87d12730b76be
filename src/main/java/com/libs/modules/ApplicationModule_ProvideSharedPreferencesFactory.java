package com.libs.modules;

import android.content.SharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Supplies the default SharedPreferences from the module. It needs no other binding, so only the
 * module is held.
 */
public final class ApplicationModule_ProvideSharedPreferencesFactory implements Factory<SharedPreferences> {
  /**
   * The module is held so that each get() can call its provider method again.
   */
  private final ApplicationModule module;

  public ApplicationModule_ProvideSharedPreferencesFactory(ApplicationModule module) {
    this.module = module;
  }

  @Override
  public SharedPreferences get() {
    // Calls the module each time; caching is left to the DoubleCheck wrapping this factory.
    return provideSharedPreferences(module);
  }

  public static ApplicationModule_ProvideSharedPreferencesFactory create(ApplicationModule module) {
    // This returns a new factory on every call; the factory keeps no state except the module.
    return new ApplicationModule_ProvideSharedPreferencesFactory(module);
  }

  /**
   * Being static, this can be called with any module, without needing a factory instance.
   */
  public static SharedPreferences provideSharedPreferences(ApplicationModule instance) {
    // Throws NullPointerException with this message if the module returns null.
    return Preconditions.checkNotNull(
        instance.provideSharedPreferences(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
