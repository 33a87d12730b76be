/*
 * Injects eight dependencies into an already constructed BaseWalklistActivity: a
 * LanromexApiInterface client, six StringPreference holders and one IntPreference. The providers
 * are captured once in final fields by the constructor or the create factory, so one injector can
 * process many activity instances. Every injectMembers call reads each provider and writes the
 * result directly into the field of the same name, so those fields must stay accessible from this
 * package.
 */
package com.lanromex.petition.activities;

import com.lanromex.glibs.preferences.IntPreference;
import com.lanromex.glibs.preferences.StringPreference;
import com.lanromex.petition.api.LanromexApiInterface;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BaseWalklistActivity_MembersInjector
    implements MembersInjector<BaseWalklistActivity> {
  private final Provider<LanromexApiInterface> lanromexApiServiceProvider;

  /**
   * Stored as providers, so values are resolved lazily at injection time rather than when the
   * injector is built.
   */
  private final Provider<StringPreference> authenticationHeaderPreferenceProvider;

  private final Provider<StringPreference> oAuthTokenPreferenceProvider;

  private final Provider<StringPreference> passPrefProvider;

  private final Provider<StringPreference> userPrefProvider;

  private final Provider<StringPreference> loginTimeProvider;

  private final Provider<IntPreference> scriptIdProvider;

  private final Provider<StringPreference> scriptNameProvider;

  /**
   * Parameter order matters: six arguments share the StringPreference type, so a swap compiles but
   * injects the wrong preference into a field.
   */
  public BaseWalklistActivity_MembersInjector(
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
   * Static entry point that only wraps the constructor with identical argument order.
   */
  public static MembersInjector<BaseWalklistActivity> create(
      Provider<LanromexApiInterface> lanromexApiServiceProvider,
      Provider<StringPreference> authenticationHeaderPreferenceProvider,
      Provider<StringPreference> oAuthTokenPreferenceProvider,
      Provider<StringPreference> passPrefProvider,
      Provider<StringPreference> userPrefProvider,
      Provider<StringPreference> loginTimeProvider,
      Provider<IntPreference> scriptIdProvider,
      Provider<StringPreference> scriptNameProvider) {
    return new BaseWalklistActivity_MembersInjector(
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
  public void injectMembers(BaseWalklistActivity instance) {
    // Null is rejected up front, before any provider is consulted.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Assignments do not depend on each other; each calls get() fresh, so scoping of the binding
    // decides whether objects are shared.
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
