/*
 * Fills the injected fields of a BaseACHDataActivity from twelve providers, one provider per
 * assignment. injectMembers first hands nine values to the static injectors of
 * BasePetitionActivity_MembersInjector, then sets the three fields declared here through this
 * class's own static methods. The authentication header and the API service each come from two
 * separate providers: one feeds the inherited assignment, and the one suffixed 2 feeds the
 * assignment made here. Each injectMembers call asks every provider for a value again.
 */
package com.lanromex.petition.activities;

import com.lanromex.glibs.preferences.IntPreference;
import com.lanromex.glibs.preferences.StringPreference;
import com.lanromex.glibs.qualifiers.AuthenticationHeaderPreference;
import com.lanromex.glibs.qualifiers.SaleTokenPreference;
import com.lanromex.petition.api.LanromexApiInterface;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BaseACHDataActivity_MembersInjector implements MembersInjector<BaseACHDataActivity> {
  private final Provider<LanromexApiInterface> lanromexApiServiceProvider;

  private final Provider<StringPreference> oAuthTokenPrefProvider;

  private final Provider<StringPreference> authenticationHeaderPreferenceProvider;

  private final Provider<StringPreference> oAuthTokenPreferenceProvider;

  private final Provider<StringPreference> passPrefProvider;

  private final Provider<StringPreference> userPrefProvider;

  private final Provider<StringPreference> loginTimeProvider;

  private final Provider<IntPreference> scriptIdProvider;

  private final Provider<StringPreference> scriptNameProvider;

  private final Provider<StringPreference> saleTokenPreferenceProvider;

  /**
   * Second source for the authentication header, used only by injectAuthenticationHeaderPreference
   * in this class; the unsuffixed one feeds the inherited injector.
   */
  private final Provider<StringPreference> authenticationHeaderPreferenceProvider2;

  /**
   * Second API service source, used only by injectLanromexApiService below.
   */
  private final Provider<LanromexApiInterface> lanromexApiServiceProvider2;

  /**
   * Arguments are matched purely by position, and nine of them share the type
   * Provider<StringPreference>, so swapping two still compiles but injects the wrong preference.
   */
  public BaseACHDataActivity_MembersInjector(
      Provider<LanromexApiInterface> lanromexApiServiceProvider,
      Provider<StringPreference> oAuthTokenPrefProvider,
      Provider<StringPreference> authenticationHeaderPreferenceProvider,
      Provider<StringPreference> oAuthTokenPreferenceProvider,
      Provider<StringPreference> passPrefProvider,
      Provider<StringPreference> userPrefProvider,
      Provider<StringPreference> loginTimeProvider,
      Provider<IntPreference> scriptIdProvider,
      Provider<StringPreference> scriptNameProvider,
      Provider<StringPreference> saleTokenPreferenceProvider,
      Provider<StringPreference> authenticationHeaderPreferenceProvider2,
      Provider<LanromexApiInterface> lanromexApiServiceProvider2) {
    this.lanromexApiServiceProvider = lanromexApiServiceProvider;
    this.oAuthTokenPrefProvider = oAuthTokenPrefProvider;
    this.authenticationHeaderPreferenceProvider = authenticationHeaderPreferenceProvider;
    this.oAuthTokenPreferenceProvider = oAuthTokenPreferenceProvider;
    this.passPrefProvider = passPrefProvider;
    this.userPrefProvider = userPrefProvider;
    this.loginTimeProvider = loginTimeProvider;
    this.scriptIdProvider = scriptIdProvider;
    this.scriptNameProvider = scriptNameProvider;
    this.saleTokenPreferenceProvider = saleTokenPreferenceProvider;
    this.authenticationHeaderPreferenceProvider2 = authenticationHeaderPreferenceProvider2;
    this.lanromexApiServiceProvider2 = lanromexApiServiceProvider2;
  }

  /**
   * Static factory that passes its twelve providers to the constructor unchanged and in the same
   * order, so callers must keep that order too.
   */
  public static MembersInjector<BaseACHDataActivity> create(
      Provider<LanromexApiInterface> lanromexApiServiceProvider,
      Provider<StringPreference> oAuthTokenPrefProvider,
      Provider<StringPreference> authenticationHeaderPreferenceProvider,
      Provider<StringPreference> oAuthTokenPreferenceProvider,
      Provider<StringPreference> passPrefProvider,
      Provider<StringPreference> userPrefProvider,
      Provider<StringPreference> loginTimeProvider,
      Provider<IntPreference> scriptIdProvider,
      Provider<StringPreference> scriptNameProvider,
      Provider<StringPreference> saleTokenPreferenceProvider,
      Provider<StringPreference> authenticationHeaderPreferenceProvider2,
      Provider<LanromexApiInterface> lanromexApiServiceProvider2) {
    return new BaseACHDataActivity_MembersInjector(lanromexApiServiceProvider, oAuthTokenPrefProvider, authenticationHeaderPreferenceProvider, oAuthTokenPreferenceProvider, passPrefProvider, userPrefProvider, loginTimeProvider, scriptIdProvider, scriptNameProvider, saleTokenPreferenceProvider, authenticationHeaderPreferenceProvider2, lanromexApiServiceProvider2);
  }

  /**
   * Inherited BasePetitionActivity fields are filled first, then the fields declared on
   * BaseACHDataActivity, so the subclass assignments run last.
   */
  @Override
  public void injectMembers(BaseACHDataActivity instance) {
    BasePetitionActivity_MembersInjector.injectLanromexApiService(instance, lanromexApiServiceProvider.get());
    BasePetitionActivity_MembersInjector.injectOAuthTokenPref(instance, oAuthTokenPrefProvider.get());
    BasePetitionActivity_MembersInjector.injectAuthenticationHeaderPreference(instance, authenticationHeaderPreferenceProvider.get());
    BasePetitionActivity_MembersInjector.injectOAuthTokenPreference(instance, oAuthTokenPreferenceProvider.get());
    BasePetitionActivity_MembersInjector.injectPassPref(instance, passPrefProvider.get());
    BasePetitionActivity_MembersInjector.injectUserPref(instance, userPrefProvider.get());
    BasePetitionActivity_MembersInjector.injectLoginTime(instance, loginTimeProvider.get());
    BasePetitionActivity_MembersInjector.injectScriptId(instance, scriptIdProvider.get());
    BasePetitionActivity_MembersInjector.injectScriptName(instance, scriptNameProvider.get());
    // From here on, values go to BaseACHDataActivity's own fields, taking the header and API
    // service from the providers suffixed 2.
    injectSaleTokenPreference(instance, saleTokenPreferenceProvider.get());
    injectAuthenticationHeaderPreference(instance, authenticationHeaderPreferenceProvider2.get());
    injectLanromexApiService(instance, lanromexApiServiceProvider2.get());
  }

  /**
   * The qualifier tells apart the StringPreference binding meant for this slot, since several
   * bindings share that type.
   */
  @SaleTokenPreference
  public static void injectSaleTokenPreference(BaseACHDataActivity instance,
      StringPreference saleTokenPreference) {
    instance.saleTokenPreference = saleTokenPreference;
  }

  @AuthenticationHeaderPreference
  public static void injectAuthenticationHeaderPreference(BaseACHDataActivity instance,
      StringPreference authenticationHeaderPreference) {
    instance.authenticationHeaderPreference = authenticationHeaderPreference;
  }

  /**
   * Left unqualified, unlike the two methods above, because the API service type alone identifies
   * its binding.
   */
  public static void injectLanromexApiService(BaseACHDataActivity instance,
      LanromexApiInterface lanromexApiService) {
    instance.lanromexApiService = lanromexApiService;
  }
}
