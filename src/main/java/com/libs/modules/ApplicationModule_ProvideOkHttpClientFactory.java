package com.libs.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import okhttp3.OkHttpClient;

/**
 * Supplies the shared OkHttpClient from the module. It needs no other binding, so only the module
 * is held.
 */
public final class ApplicationModule_ProvideOkHttpClientFactory implements Factory<OkHttpClient> {
  /**
   * The module is held so that each get() can call its provider method again.
   */
  private final ApplicationModule module;

  public ApplicationModule_ProvideOkHttpClientFactory(ApplicationModule module) {
    this.module = module;
  }

  @Override
  public OkHttpClient get() {
    // Calls the module each time; caching is left to the DoubleCheck wrapping this factory.
    return provideOkHttpClient(module);
  }

  public static ApplicationModule_ProvideOkHttpClientFactory create(ApplicationModule module) {
    // This returns a new factory on every call; the factory keeps no state except the module.
    return new ApplicationModule_ProvideOkHttpClientFactory(module);
  }

  /**
   * Being static, this can be called with any module, without a factory instance.
   */
  public static OkHttpClient provideOkHttpClient(ApplicationModule instance) {
    // Throws NullPointerException with this message if the module returns null.
    return Preconditions.checkNotNull(
        instance.provideOkHttpClient(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
