/*
 * Fills the injectable fields of a BaseDonationActivity for Dagger from thirteen Providers,
 * reading each one once per injectMembers call. The first ten follow the credit-card swipe
 * pattern: nine go to inherited fields through BasePetitionActivity_MembersInjector, and the sale
 * token uses a local setter. The last three, whose providers carry a "2" suffix, fill fields
 * declared on BaseDonationActivity itself. Two of those share names with base-activity fields, and
 * one has the same name as the base API field but holds a LanromexApiService. Every setter is a
 * public static method that writes one field directly.
 */
package com.lanromex.petition.activities;

import com.lanromex.glibs.api.LanromexApiService;
import com.lanromex.glibs.preferences.IntPreference;
import com.lanromex.glibs.preferences.StringPreference;
import com.lanromex.glibs.qualifiers.AuthenticationHeaderPreference;
import com.lanromex.glibs.qualifiers.OAuthTokenPreference;
import com.lanromex.glibs.qualifiers.SaleTokenPreference;
import com.lanromex.petition.api.LanromexApiInterface;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Keeps only Providers, so one instance can inject many BaseDonationActivity objects.
 */
public final class BaseDonationActivity_MembersInjector implements MembersInjector<BaseDonationActivity> {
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
   * The "2" suffix keeps this name apart from authenticationHeaderPreferenceProvider. The two may
   * be bound to the same preference or to different ones, and this class treats them
   * independently.
   */
  private final Provider<StringPreference> authenticationHeaderPreferenceProvider2;

  /**
   * Pairs with oAuthTokenPreferenceProvider the same way the field above pairs with its unsuffixed
   * counterpart.
   */
  private final Provider<StringPreference> oAuthTokenPreferenceProvider2;

  /**
   * This provider is typed LanromexApiService, while the superclass field is fed a
   * LanromexApiInterface. The two bindings come from separate providers.
   */
  private final Provider<LanromexApiService> lanromexApiServiceProvider2;

  /**
   * Ten of the thirteen parameters are Provider<StringPreference>, so the order is the only thing
   * routing each value. Swapping two of them compiles silently.
   */
  public BaseDonationActivity_MembersInjector(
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
      Provider<StringPreference> oAuthTokenPreferenceProvider2,
      Provider<LanromexApiService> lanromexApiServiceProvider2) {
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
    this.oAuthTokenPreferenceProvider2 = oAuthTokenPreferenceProvider2;
    this.lanromexApiServiceProvider2 = lanromexApiServiceProvider2;
  }

  /**
   * Forwards its arguments to the constructor in unchanged order. The three suffixed providers
   * stay last.
   */
  public static MembersInjector<BaseDonationActivity> create(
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
      Provider<StringPreference> oAuthTokenPreferenceProvider2,
      Provider<LanromexApiService> lanromexApiServiceProvider2) {
    return new BaseDonationActivity_MembersInjector(lanromexApiServiceProvider, oAuthTokenPrefProvider, authenticationHeaderPreferenceProvider, oAuthTokenPreferenceProvider, passPrefProvider, userPrefProvider, loginTimeProvider, scriptIdProvider, scriptNameProvider, saleTokenPreferenceProvider, authenticationHeaderPreferenceProvider2, oAuthTokenPreferenceProvider2, lanromexApiServiceProvider2);
  }

  /**
   * Each of the thirteen providers is read exactly once. Superclass fields are filled before the
   * subclass ones, and because the two groups touch disjoint fields, neither set of writes
   * overwrites the other.
   */
  @Override
  public void injectMembers(BaseDonationActivity instance) {
    BasePetitionActivity_MembersInjector.injectLanromexApiService(instance, lanromexApiServiceProvider.get());
    BasePetitionActivity_MembersInjector.injectOAuthTokenPref(instance, oAuthTokenPrefProvider.get());
    BasePetitionActivity_MembersInjector.injectAuthenticationHeaderPreference(instance, authenticationHeaderPreferenceProvider.get());
    BasePetitionActivity_MembersInjector.injectOAuthTokenPreference(instance, oAuthTokenPreferenceProvider.get());
    BasePetitionActivity_MembersInjector.injectPassPref(instance, passPrefProvider.get());
    BasePetitionActivity_MembersInjector.injectUserPref(instance, userPrefProvider.get());
    BasePetitionActivity_MembersInjector.injectLoginTime(instance, loginTimeProvider.get());
    BasePetitionActivity_MembersInjector.injectScriptId(instance, scriptIdProvider.get());
    BasePetitionActivity_MembersInjector.injectScriptName(instance, scriptNameProvider.get());
    // The sale token uses this class's setter because its field is reached through
    // BaseDonationActivity.
    injectSaleTokenPreference(instance, saleTokenPreferenceProvider.get());
    // This writes BaseDonationActivity.authenticationHeaderPreference. The call above writes the
    // BasePetitionActivity field of the same name, and both assignments are kept because they
    // target different fields.
    injectAuthenticationHeaderPreference(instance, authenticationHeaderPreferenceProvider2.get());
    // This sets this class's oAuthTokenPreference, separate from the superclass field set above.
    injectOAuthTokenPreference(instance, oAuthTokenPreferenceProvider2.get());
    // This sets the LanromexApiService-typed field on this class. The superclass
    // lanromexApiService field, set above from the interface provider, is left as it is.
    injectLanromexApiService(instance, lanromexApiServiceProvider2.get());
  }

  /**
   * The qualifier selects which StringPreference binding this setter accepts among several of the
   * same type.
   */
  @SaleTokenPreference
  public static void injectSaleTokenPreference(BaseDonationActivity instance,
      StringPreference saleTokenPreference) {
    // This writes the field that BaseDonationActivity.saleTokenPreference resolves to, which must
    // be visible from this package.
    instance.saleTokenPreference = saleTokenPreference;
  }

  /**
   * This setter takes the same qualifier as the base activity's setter of the same name, yet it
   * writes a different field.
   */
  @AuthenticationHeaderPreference
  public static void injectAuthenticationHeaderPreference(BaseDonationActivity instance,
      StringPreference authenticationHeaderPreference) {
    // Java resolves a field by the static type of the expression. Because instance is typed
    // BaseDonationActivity, this writes the field nearest that type, not the hidden base-activity
    // field.
    instance.authenticationHeaderPreference = authenticationHeaderPreference;
  }

  /**
   * The qualifier is shared with the base setter, so both fields can receive equal values, each
   * from its own provider.
   */
  @OAuthTokenPreference
  public static void injectOAuthTokenPreference(BaseDonationActivity instance,
      StringPreference oAuthTokenPreference) {
    // The static-type rule from the setter above applies again, so the same-named field in
    // BasePetitionActivity keeps whatever the base setter put there.
    instance.oAuthTokenPreference = oAuthTokenPreference;
  }

  /**
   * No qualifier is present, so the binding is selected by the LanromexApiService type alone.
   */
  public static void injectLanromexApiService(BaseDonationActivity instance,
      LanromexApiService lanromexApiService) {
    // The assigned value has type LanromexApiService, distinct from the LanromexApiInterface that
    // injectLanromexApiService in the base injector stores.
    instance.lanromexApiService = lanromexApiService;
  }
}
