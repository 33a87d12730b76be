/*
 * Fills the injectable fields of a SpreedlyPaymentActivity from ten Dagger Providers. The static
 * create method only wraps the providers in an injector, and nothing is resolved then. Each
 * injectMembers call asks every provider for a fresh value. It passes the first nine to the static
 * setters of the base activity's injector, then sets the sale-token preference itself. Whether two
 * activities get the same preference object depends on how each provider is scoped.
 */
package com.lanromex.petition.activities;

import com.lanromex.glibs.preferences.IntPreference;
import com.lanromex.glibs.preferences.StringPreference;
import com.lanromex.glibs.qualifiers.SaleTokenPreference;
import com.lanromex.petition.api.LanromexApiInterface;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SpreedlyPaymentActivity_MembersInjector implements MembersInjector<SpreedlyPaymentActivity> {
  /**
   * Providers are stored unresolved, so a missing or failing binding only surfaces when
   * injectMembers calls get().
   */
  private final Provider<LanromexApiInterface> lanromexApiServiceProvider;

  private final Provider<StringPreference> oAuthTokenPrefProvider;

  private final Provider<StringPreference> authenticationHeaderPreferenceProvider;

  /**
   * Has the same type as oAuthTokenPrefProvider; the two are told apart only by their position in
   * the constructor and create arguments.
   */
  private final Provider<StringPreference> oAuthTokenPreferenceProvider;

  private final Provider<StringPreference> passPrefProvider;

  private final Provider<StringPreference> userPrefProvider;

  private final Provider<StringPreference> loginTimeProvider;

  private final Provider<IntPreference> scriptIdProvider;

  private final Provider<StringPreference> scriptNameProvider;

  private final Provider<StringPreference> saleTokenPreferenceProvider;

  public SpreedlyPaymentActivity_MembersInjector(
      Provider<LanromexApiInterface> lanromexApiServiceProvider,
      Provider<StringPreference> oAuthTokenPrefProvider,
      Provider<StringPreference> authenticationHeaderPreferenceProvider,
      Provider<StringPreference> oAuthTokenPreferenceProvider,
      Provider<StringPreference> passPrefProvider,
      Provider<StringPreference> userPrefProvider,
      Provider<StringPreference> loginTimeProvider,
      Provider<IntPreference> scriptIdProvider,
      Provider<StringPreference> scriptNameProvider,
      Provider<StringPreference> saleTokenPreferenceProvider) {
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
  }

  /**
   * Arguments must keep the constructor's order. Eight of the ten share the type StringPreference,
   * so swapping two of them still compiles but puts each value into the wrong field.
   */
  public static MembersInjector<SpreedlyPaymentActivity> create(
      Provider<LanromexApiInterface> lanromexApiServiceProvider,
      Provider<StringPreference> oAuthTokenPrefProvider,
      Provider<StringPreference> authenticationHeaderPreferenceProvider,
      Provider<StringPreference> oAuthTokenPreferenceProvider,
      Provider<StringPreference> passPrefProvider,
      Provider<StringPreference> userPrefProvider,
      Provider<StringPreference> loginTimeProvider,
      Provider<IntPreference> scriptIdProvider,
      Provider<StringPreference> scriptNameProvider,
      Provider<StringPreference> saleTokenPreferenceProvider) {
    return new SpreedlyPaymentActivity_MembersInjector(lanromexApiServiceProvider, oAuthTokenPrefProvider, authenticationHeaderPreferenceProvider, oAuthTokenPreferenceProvider, passPrefProvider, userPrefProvider, loginTimeProvider, scriptIdProvider, scriptNameProvider, saleTokenPreferenceProvider);
  }

  @Override
  public void injectMembers(SpreedlyPaymentActivity instance) {
    // The fields that come from BasePetitionActivity are set first, through that class's own
    // injector, so its setters are reused rather than copied here.
    BasePetitionActivity_MembersInjector.injectLanromexApiService(instance, lanromexApiServiceProvider.get());
    BasePetitionActivity_MembersInjector.injectOAuthTokenPref(instance, oAuthTokenPrefProvider.get());
    BasePetitionActivity_MembersInjector.injectAuthenticationHeaderPreference(instance, authenticationHeaderPreferenceProvider.get());
    BasePetitionActivity_MembersInjector.injectOAuthTokenPreference(instance, oAuthTokenPreferenceProvider.get());
    BasePetitionActivity_MembersInjector.injectPassPref(instance, passPrefProvider.get());
    BasePetitionActivity_MembersInjector.injectUserPref(instance, userPrefProvider.get());
    BasePetitionActivity_MembersInjector.injectLoginTime(instance, loginTimeProvider.get());
    BasePetitionActivity_MembersInjector.injectScriptId(instance, scriptIdProvider.get());
    BasePetitionActivity_MembersInjector.injectScriptName(instance, scriptNameProvider.get());
    // The field that only this activity has is set last, after every base field is in place.
    injectSaleTokenPreference(instance, saleTokenPreferenceProvider.get());
  }

  /**
   * The qualifier tells the binding which StringPreference is meant here. Assigning the field
   * directly requires it to be visible to this package rather than private.
   */
  @SaleTokenPreference
  public static void injectSaleTokenPreference(SpreedlyPaymentActivity instance,
      StringPreference saleTokenPreference) {
    instance.saleTokenPreference = saleTokenPreference;
  }
}
