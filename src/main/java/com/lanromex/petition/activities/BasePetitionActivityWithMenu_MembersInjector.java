/*
 * Populates the injectable fields of an existing BasePetitionActivityWithMenu from eight stored
 * providers: an API client of type LanromexApiInterface, six StringPreference holders and one
 * IntPreference. The providers are fixed when the injector is built through the constructor or
 * create, so the same injector can be reused for any number of activity instances. injectMembers
 * pulls one value from each provider and assigns it to the activity field of the matching name,
 * which requires those fields to remain visible from this package.
 */
package com.lanromex.petition.activities;

import com.lanromex.glibs.preferences.IntPreference;
import com.lanromex.glibs.preferences.StringPreference;
import com.lanromex.petition.api.LanromexApiInterface;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BasePetitionActivityWithMenu_MembersInjector
    implements MembersInjector<BasePetitionActivityWithMenu> {
  private final Provider<LanromexApiInterface> lanromexApiServiceProvider;

  /**
   * The six StringPreference providers are told apart only by position at construction, not by
   * type.
   */
  private final Provider<StringPreference> authenticationHeaderPreferenceProvider;

  private final Provider<StringPreference> oAuthTokenPreferenceProvider;

  private final Provider<StringPreference> passPrefProvider;

  private final Provider<StringPreference> userPrefProvider;

  private final Provider<StringPreference> loginTimeProvider;

  private final Provider<IntPreference> scriptIdProvider;

  private final Provider<StringPreference> scriptNameProvider;

  /**
   * Arguments must arrive in this order; swapping two StringPreference providers compiles fine but
   * injects, for example, the user preference into passPref.
   */
  public BasePetitionActivityWithMenu_MembersInjector(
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
   * Plain factory that forwards its arguments to the constructor unchanged and in the same order.
   */
  public static MembersInjector<BasePetitionActivityWithMenu> create(
      Provider<LanromexApiInterface> lanromexApiServiceProvider,
      Provider<StringPreference> authenticationHeaderPreferenceProvider,
      Provider<StringPreference> oAuthTokenPreferenceProvider,
      Provider<StringPreference> passPrefProvider,
      Provider<StringPreference> userPrefProvider,
      Provider<StringPreference> loginTimeProvider,
      Provider<IntPreference> scriptIdProvider,
      Provider<StringPreference> scriptNameProvider) {
    return new BasePetitionActivityWithMenu_MembersInjector(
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
  public void injectMembers(BasePetitionActivityWithMenu instance) {
    // Fails fast on a null activity so no provider is asked for a value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each assignment calls get() anew, so a binding without a scope may hand this activity
    // objects distinct from another activity's.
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
