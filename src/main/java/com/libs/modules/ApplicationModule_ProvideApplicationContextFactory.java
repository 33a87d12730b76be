package com.libs.modules;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Supplies the application Context from the module. It needs no other binding, so only the module
 * is held.
 */
public final class ApplicationModule_ProvideApplicationContextFactory implements Factory<Context> {
  /**
   * The module is held so that each get() can call its provider method again.
   */
  private final ApplicationModule module;

  public ApplicationModule_ProvideApplicationContextFactory(ApplicationModule module) {
    this.module = module;
  }

  @Override
  public Context get() {
    // Calls the module each time; caching is left to the DoubleCheck wrapping this factory.
    return provideApplicationContext(module);
  }

  public static ApplicationModule_ProvideApplicationContextFactory create(ApplicationModule module) {
    // This returns a new factory on every call; the factory keeps no state except the module.
    return new ApplicationModule_ProvideApplicationContextFactory(module);
  }

  /**
   * Being static, this can be called with any module, without a factory instance.
   */
  public static Context provideApplicationContext(ApplicationModule instance) {
    // Throws NullPointerException with this message if the module returns null.
    return Preconditions.checkNotNull(
        instance.provideApplicationContext(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
