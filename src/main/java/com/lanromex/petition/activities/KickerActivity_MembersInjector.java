/*
 * Supplies an existing KickerActivity with eight dependencies read from stored providers: a
 * LanromexApiInterface client, six StringPreference objects and one IntPreference. Providers are
 * captured in final fields once, via the constructor or create, so the injector can handle many
 * activity instances. Each injectMembers call resolves every provider and assigns the value
 * straight into the activity field of the same name, so those fields must stay visible from this
 * package.
 */
package com.lanromex.petition.activities;

import com.lanromex.glibs.preferences.IntPreference;
import com.lanromex.glibs.preferences.StringPreference;
import com.lanromex.petition.api.LanromexApiInterface;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class KickerActivity_MembersInjector implements MembersInjector<KickerActivity> {
  private final Provider<LanromexApiInterface> lanromexApiServiceProvider;

  private final Provider<StringPreference> authenticationHeaderPreferenceProvider;

  private final Provider<StringPreference> oAuthTokenPreferenceProvider;

  private final Provider<StringPreference> passPrefProvider;

  private final Provider<StringPreference> userPrefProvider;

  private final Provider<StringPreference> loginTimeProvider;

  private final Provider<IntPreference> scriptIdProvider;

  private final Provider<StringPreference> scriptNameProvider;

  /**
   * Order is significant: six arguments share the StringPreference type, so a swapped pair
   * compiles but injects, say, the login time where the script name belongs.
   */
  public KickerActivity_MembersInjector(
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
   * Thin factory over the constructor; argument order is passed through unchanged.
   */
  public static MembersInjector<KickerActivity> create(
      Provider<LanromexApiInterface> lanromexApiServiceProvider,
      Provider<StringPreference> authenticationHeaderPreferenceProvider,
      Provider<StringPreference> oAuthTokenPreferenceProvider,
      Provider<StringPreference> passPrefProvider,
      Provider<StringPreference> userPrefProvider,
      Provider<StringPreference> loginTimeProvider,
      Provider<IntPreference> scriptIdProvider,
      Provider<StringPreference> scriptNameProvider) {
    return new KickerActivity_MembersInjector(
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
  public void injectMembers(KickerActivity instance) {
    // Throws on a null target before reading any provider.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Every provider is read on every call; whether two activities receive the same object rests
    // on the binding's scope.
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
