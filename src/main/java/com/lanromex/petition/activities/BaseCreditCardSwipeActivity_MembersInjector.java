/*
 * Fills the injectable fields of a BaseCreditCardSwipeActivity for Dagger by taking one value from
 * each of ten Providers when injectMembers runs. Nine values go through the static setters of
 * BasePetitionActivity_MembersInjector, which write fields inherited from the base activity. The
 * tenth, the sale token preference, goes through this class's own setter. Providers are stored by
 * the constructor or create and read only inside injectMembers. Each injection therefore asks
 * every provider again, and whether it gets a new or a shared object depends on the binding behind
 * that provider.
 */
package com.lanromex.petition.activities;

import com.lanromex.glibs.preferences.IntPreference;
import com.lanromex.glibs.preferences.StringPreference;
import com.lanromex.glibs.qualifiers.SaleTokenPreference;
import com.lanromex.petition.api.LanromexApiInterface;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Holds only Providers and no resolved values, so a single injector can fill any number of
 * activity instances.
 */
public final class BaseCreditCardSwipeActivity_MembersInjector implements MembersInjector<BaseCreditCardSwipeActivity> {
  private final Provider<LanromexApiInterface> lanromexApiServiceProvider;

  /**
   * This and oAuthTokenPreferenceProvider have the same type and near-identical names, yet they
   * feed two separate setters, injectOAuthTokenPref and injectOAuthTokenPreference.
   */
  private final Provider<StringPreference> oAuthTokenPrefProvider;

  private final Provider<StringPreference> authenticationHeaderPreferenceProvider;

  private final Provider<StringPreference> oAuthTokenPreferenceProvider;

  private final Provider<StringPreference> passPrefProvider;

  private final Provider<StringPreference> userPrefProvider;

  private final Provider<StringPreference> loginTimeProvider;

  /**
   * This is the only provider of IntPreference; every other preference provider here yields
   * StringPreference.
   */
  private final Provider<IntPreference> scriptIdProvider;

  private final Provider<StringPreference> scriptNameProvider;

  /**
   * Feeds the one field this injector writes through its own setter and not through the base
   * activity's injector.
   */
  private final Provider<StringPreference> saleTokenPreferenceProvider;

  /**
   * Eight of the ten parameters share the type Provider<StringPreference>, so swapping two of them
   * still compiles but sends each value into the wrong field. Callers must keep this exact order.
   */
  public BaseCreditCardSwipeActivity_MembersInjector(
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
   * Passes its arguments unchanged and in the same order to the constructor, so the ordering rule
   * above applies here as well.
   */
  public static MembersInjector<BaseCreditCardSwipeActivity> create(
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
    return new BaseCreditCardSwipeActivity_MembersInjector(lanromexApiServiceProvider, oAuthTokenPrefProvider, authenticationHeaderPreferenceProvider, oAuthTokenPreferenceProvider, passPrefProvider, userPrefProvider, loginTimeProvider, scriptIdProvider, scriptNameProvider, saleTokenPreferenceProvider);
  }

  /**
   * Inherited fields are set first and the subclass field last. Each provider's get is called
   * exactly once per call of this method.
   */
  @Override
  public void injectMembers(BaseCreditCardSwipeActivity instance) {
    BasePetitionActivity_MembersInjector.injectLanromexApiService(instance, lanromexApiServiceProvider.get());
    BasePetitionActivity_MembersInjector.injectOAuthTokenPref(instance, oAuthTokenPrefProvider.get());
    BasePetitionActivity_MembersInjector.injectAuthenticationHeaderPreference(instance, authenticationHeaderPreferenceProvider.get());
    BasePetitionActivity_MembersInjector.injectOAuthTokenPreference(instance, oAuthTokenPreferenceProvider.get());
    BasePetitionActivity_MembersInjector.injectPassPref(instance, passPrefProvider.get());
    BasePetitionActivity_MembersInjector.injectUserPref(instance, userPrefProvider.get());
    BasePetitionActivity_MembersInjector.injectLoginTime(instance, loginTimeProvider.get());
    BasePetitionActivity_MembersInjector.injectScriptId(instance, scriptIdProvider.get());
    BasePetitionActivity_MembersInjector.injectScriptName(instance, scriptNameProvider.get());
    // The value is written to BaseCreditCardSwipeActivity.saleTokenPreference, which this setter
    // reaches directly.
    injectSaleTokenPreference(instance, saleTokenPreferenceProvider.get());
  }

  /**
   * The qualifier marks which StringPreference binding this setter expects, since plain
   * StringPreference alone would match several bindings.
   */
  @SaleTokenPreference
  public static void injectSaleTokenPreference(BaseCreditCardSwipeActivity instance,
      StringPreference saleTokenPreference) {
    // The direct field write requires saleTokenPreference to be non-private and visible from this
    // package.
    instance.saleTokenPreference = saleTokenPreference;
  }
}
