/*
 * Supplies a Retrofit instance for injection: get() resolves a Context and an OkHttpClient from
 * two providers, in that order, and passes both to the module's provideRetrofit, which must not
 * return null.
 */
package com.libs.modules;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public final class ApplicationModule_ProvideRetrofitFactory implements Factory<Retrofit> {
  private final ApplicationModule module;

  private final Provider<Context> contextProvider;

  /**
   * Like the context, the HTTP client is fetched lazily on each get(), so the client the provider
   * gives at call time is the one Retrofit receives.
   */
  private final Provider<OkHttpClient> okHttpClientProvider;

  public ApplicationModule_ProvideRetrofitFactory(
      ApplicationModule module,
      Provider<Context> contextProvider,
      Provider<OkHttpClient> okHttpClientProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.okHttpClientProvider = okHttpClientProvider;
  }

  @Override
  public Retrofit get() {
    // Java evaluates arguments left to right, so the context provider runs before the client
    // provider, and the factory caches neither.
    return provideRetrofit(module, contextProvider.get(), okHttpClientProvider.get());
  }

  public static ApplicationModule_ProvideRetrofitFactory create(
      ApplicationModule module,
      Provider<Context> contextProvider,
      Provider<OkHttpClient> okHttpClientProvider) {
    return new ApplicationModule_ProvideRetrofitFactory(module, contextProvider, okHttpClientProvider);
  }

  public static Retrofit provideRetrofit(
      ApplicationModule instance, Context context, OkHttpClient okHttpClient) {
    // A null Retrofit from the module throws a NullPointerException here with the message below.
    return Preconditions.checkNotNull(
        instance.provideRetrofit(context, okHttpClient),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
