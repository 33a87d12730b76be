/*
 * Wraps ApplicationModule.provideLanromexApiService as a Dagger Factory, resolving Retrofit
 * through a provider only when a service is requested. The module method builds the service from
 * that Retrofit, and the static helper rejects a null result before it is returned.
 */
package com.libs.modules;

import com.lanromex.glibs.api.LanromexApiService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

/**
 * Factory for LanromexApiService; it mirrors the interface factory and takes its Retrofit from
 * the same kind of provider.
 */
public final class ApplicationModule_ProvideLanromexApiServiceFactory
    implements Factory<LanromexApiService> {
  private final ApplicationModule module;

  private final Provider<Retrofit> retrofitProvider;

  public ApplicationModule_ProvideLanromexApiServiceFactory(
      ApplicationModule module, Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public LanromexApiService get() {
    // A fresh service proxy is built on each call, so sharing one instance relies on the
    // component's scoping.
    return provideLanromexApiService(module, retrofitProvider.get());
  }

  public static ApplicationModule_ProvideLanromexApiServiceFactory create(
      ApplicationModule module, Provider<Retrofit> retrofitProvider) {
    return new ApplicationModule_ProvideLanromexApiServiceFactory(module, retrofitProvider);
  }

  public static LanromexApiService provideLanromexApiService(
      ApplicationModule instance, Retrofit retrofit) {
    // A null service from the module raises a NullPointerException with this message instead of
    // being injected.
    return Preconditions.checkNotNull(
        instance.provideLanromexApiService(retrofit),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
