/*
 * Fills the dependency fields of an already created BaseMonthViewActivity from eight providers:
 * one LanromexApiInterface client, six StringPreference values and one IntPreference. The
 * providers are passed in once, through the constructor or create, and kept in final fields, so
 * one injector can serve many activities. Each injectMembers call reads every provider and assigns
 * the result directly to the activity's field, so those fields must stay accessible from this
 * package.
 */
package com.lanromex.petition.activities;

import com.lanromex.glibs.preferences.IntPreference;
import com.lanromex.glibs.preferences.StringPreference;
import com.lanromex.petition.api.LanromexApiInterface;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BaseMonthViewActivity_MembersInjector
    implements MembersInjector<BaseMonthViewActivity> {
  private final Provider<LanromexApiInterface> lanromexApiServiceProvider;

  /**
   * The providers themselves are stored, not their values; nothing is read from them until
   * injectMembers runs.
   */
  private final Provider<StringPreference> authenticationHeaderPreferenceProvider;

  private final Provider<StringPreference> oAuthTokenPreferenceProvider;

  private final Provider<StringPreference> passPrefProvider;

  private final Provider<StringPreference> userPrefProvider;

  private final Provider<StringPreference> loginTimeProvider;

  private final Provider<IntPreference> scriptIdProvider;

  private final Provider<StringPreference> scriptNameProvider;

  /**
   * Six parameters share the StringPreference type, so passing two in swapped order still compiles
   * but writes the wrong preference into each field; callers must keep this exact order.
   */
  public BaseMonthViewActivity_MembersInjector(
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
   * Only forwards to the constructor, with the same parameter order and the same swap risk.
   */
  public static MembersInjector<BaseMonthViewActivity> create(
      Provider<LanromexApiInterface> lanromexApiServiceProvider,
      Provider<StringPreference> authenticationHeaderPreferenceProvider,
      Provider<StringPreference> oAuthTokenPreferenceProvider,
      Provider<StringPreference> passPrefProvider,
      Provider<StringPreference> userPrefProvider,
      Provider<StringPreference> loginTimeProvider,
      Provider<IntPreference> scriptIdProvider,
      Provider<StringPreference> scriptNameProvider) {
    return new BaseMonthViewActivity_MembersInjector(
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
  public void injectMembers(BaseMonthViewActivity instance) {
    // A null target is rejected before any provider is touched.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // get() runs on every provider at each injection; whether repeated calls return one shared
    // object depends on that binding's scope, not on this class.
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
