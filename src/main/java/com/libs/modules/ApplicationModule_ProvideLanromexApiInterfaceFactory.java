/*
 * Wraps ApplicationModule.provideLanromexApiInterface as a Dagger Factory. The Retrofit comes from
 * a provider, so the HTTP stack is resolved only when get is first called. The module method then
 * creates the proxy, and the static helper checks it is non-null before returning it.
 */
package com.libs.modules;

import com.lanromex.petition.api.LanromexApiInterface;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

/**
 * Factory for LanromexApiInterface; it creates the Retrofit proxy from whatever Retrofit the
 * provider supplies.
 */
public final class ApplicationModule_ProvideLanromexApiInterfaceFactory
    implements Factory<LanromexApiInterface> {
  private final ApplicationModule module;

  private final Provider<Retrofit> retrofitProvider;

  public ApplicationModule_ProvideLanromexApiInterfaceFactory(
      ApplicationModule module, Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public LanromexApiInterface get() {
    // Each call fetches the Retrofit and creates a fresh proxy, so reuse depends on the
    // component's singleton scoping.
    return provideLanromexApiInterface(module, retrofitProvider.get());
  }

  public static ApplicationModule_ProvideLanromexApiInterfaceFactory create(
      ApplicationModule module, Provider<Retrofit> retrofitProvider) {
    return new ApplicationModule_ProvideLanromexApiInterfaceFactory(module, retrofitProvider);
  }

  public static LanromexApiInterface provideLanromexApiInterface(
      ApplicationModule instance, Retrofit retrofit) {
    // A null proxy from the module ends in a NullPointerException carrying this message rather
    // than being injected.
    return Preconditions.checkNotNull(
        instance.provideLanromexApiInterface(retrofit),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
