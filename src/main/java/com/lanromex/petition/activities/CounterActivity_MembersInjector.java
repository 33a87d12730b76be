/*
 * Sets the injected fields of an existing CounterActivity from eight providers: one
 * LanromexApiInterface client, six StringPreference objects and one IntPreference. The constructor
 * or create captures the providers once in final fields, so a single injector may be reused for
 * many activities. Each injectMembers call asks every provider for a value and assigns it directly
 * to the same-named activity field, so those fields must remain reachable from this package.
 */
package com.lanromex.petition.activities;

import com.lanromex.glibs.preferences.IntPreference;
import com.lanromex.glibs.preferences.StringPreference;
import com.lanromex.petition.api.LanromexApiInterface;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CounterActivity_MembersInjector implements MembersInjector<CounterActivity> {
  private final Provider<LanromexApiInterface> lanromexApiServiceProvider;

  /**
   * Only position separates this and the other five StringPreference providers; the type system
   * cannot.
   */
  private final Provider<StringPreference> authenticationHeaderPreferenceProvider;

  private final Provider<StringPreference> oAuthTokenPreferenceProvider;

  private final Provider<StringPreference> passPrefProvider;

  private final Provider<StringPreference> userPrefProvider;

  private final Provider<StringPreference> loginTimeProvider;

  private final Provider<IntPreference> scriptIdProvider;

  private final Provider<StringPreference> scriptNameProvider;

  /**
   * Callers must pass providers in exactly this order; swapping two StringPreference arguments
   * compiles yet puts each value in the wrong field.
   */
  public CounterActivity_MembersInjector(
      Provider<LanromexApiInterface> lanromexApiServiceProvider,
      Provider<StringPreference> authenticationHeaderPreferenceProvider,
      Provider<StringPreference> oAuthTokenPreferenceProvider,
      Provider<StringPreference> passPrefProvider,
      Provider<StringPreference> userPrefProvider,
      Provider<StringPreference> loginTimeProvider,
      Provider<IntPreference> scriptIdProvider,
      Provider<StringPreference> scriptNameProvider) {
    this.lanromexApiServiceProvider = lanromexApiServiceProvider;
    this.authenticationHeaderPreferenceProvider = authenticationHeaderPreferenceProvider;
    this.oAuthTokenPreferenceProvider = oAuthTokenPreferenceProvider;
    this.passPrefProvider = passPrefProvider;
    this.userPrefProvider = userPrefProvider;
    this.loginTimeProvider = loginTimeProvider;
    this.scriptIdProvider = scriptIdProvider;
    this.scriptNameProvider = scriptNameProvider;
  }

  /**
   * Forwards to the constructor with no extra work and the same argument order.
   */
  public static MembersInjector<CounterActivity> create(
      Provider<LanromexApiInterface> lanromexApiServiceProvider,
      Provider<StringPreference> authenticationHeaderPreferenceProvider,
      Provider<StringPreference> oAuthTokenPreferenceProvider,
      Provider<StringPreference> passPrefProvider,
      Provider<StringPreference> userPrefProvider,
      Provider<StringPreference> loginTimeProvider,
      Provider<IntPreference> scriptIdProvider,
      Provider<StringPreference> scriptNameProvider) {
    return new CounterActivity_MembersInjector(
        lanromexApiServiceProvider,
        authenticationHeaderPreferenceProvider,
        oAuthTokenPreferenceProvider,
        passPrefProvider,
        userPrefProvider,
        loginTimeProvider,
        scriptIdProvider,
        scriptNameProvider);
  }

  @Override
  public void injectMembers(CounterActivity instance) {
    // Null targets throw before any provider is touched.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // get() is invoked per field on every call, so the binding's scope, not this class, decides
    // whether values are shared across activities.
    instance.lanromexApiService = lanromexApiServiceProvider.get();
    instance.authenticationHeaderPreference = authenticationHeaderPreferenceProvider.get();
    instance.oAuthTokenPreference = oAuthTokenPreferenceProvider.get();
    instance.passPref = passPrefProvider.get();
    instance.userPref = userPrefProvider.get();
    instance.loginTime = loginTimeProvider.get();
    instance.scriptId = scriptIdProvider.get();
    instance.scriptName = scriptNameProvider.get();
  }
}
