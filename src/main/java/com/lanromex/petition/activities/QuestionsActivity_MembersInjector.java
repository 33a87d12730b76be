/*
 * Implements Dagger's MembersInjector for QuestionsActivity, filling fourteen fields from fourteen
 * providers supplied at construction. injectMembers asks each provider for a value when it is
 * called and assigns it: the first nine go to fields declared for BasePetitionActivity through
 * that class's static injector methods, and the last five go to QuestionsActivity's own fields
 * through the static methods here. Base-class fields are set before subclass fields. Several
 * providers share the StringPreference type, so only argument position decides which provider
 * feeds which field.
 */
package com.lanromex.petition.activities;

import com.lanromex.glibs.api.LanromexApiService;
import com.lanromex.glibs.preferences.IntPreference;
import com.lanromex.glibs.preferences.StringPreference;
import com.lanromex.glibs.qualifiers.AuthenticationHeaderPreference;
import com.lanromex.glibs.qualifiers.OAuthTokenPreference;
import com.lanromex.glibs.qualifiers.ProtectPassword;
import com.lanromex.glibs.qualifiers.SaleTokenPreference;
import com.lanromex.petition.api.LanromexApiInterface;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class QuestionsActivity_MembersInjector implements MembersInjector<QuestionsActivity> {
  /**
   * This provider supplies the LanromexApiInterface for the base class.
   * lanromexApiServiceProvider2 supplies the LanromexApiService for QuestionsActivity's own
   * field.
   */
  private final Provider<LanromexApiInterface> lanromexApiServiceProvider;

  /**
   * The providers from here through scriptNameProvider feed only base-class fields, in the order
   * injectMembers uses them.
   */
  private final Provider<StringPreference> oAuthTokenPrefProvider;

  private final Provider<StringPreference> authenticationHeaderPreferenceProvider;

  private final Provider<StringPreference> oAuthTokenPreferenceProvider;

  private final Provider<StringPreference> passPrefProvider;

  private final Provider<StringPreference> userPrefProvider;

  private final Provider<StringPreference> loginTimeProvider;

  private final Provider<IntPreference> scriptIdProvider;

  private final Provider<StringPreference> scriptNameProvider;

  /**
   * Same type as authenticationHeaderPreferenceProvider, but it feeds QuestionsActivity's own
   * field of that name, not the base-class one.
   */
  private final Provider<StringPreference> authenticationHeaderPreferenceProvider2;

  /**
   * Likewise the subclass counterpart of oAuthTokenPreferenceProvider.
   */
  private final Provider<StringPreference> oAuthTokenPreferenceProvider2;

  private final Provider<LanromexApiService> lanromexApiServiceProvider2;

  /**
   * protectPasswordProvider and saleTokenPreferenceProvider feed fields that exist only on
   * QuestionsActivity.
   */
  private final Provider<StringPreference> protectPasswordProvider;

  private final Provider<StringPreference> saleTokenPreferenceProvider;

  /**
   * Only stores the providers; none is called until injectMembers runs, so each injection gets
   * values as they are at that time.
   */
  public QuestionsActivity_MembersInjector(
      Provider<LanromexApiInterface> lanromexApiServiceProvider,
      Provider<StringPreference> oAuthTokenPrefProvider,
      Provider<StringPreference> authenticationHeaderPreferenceProvider,
      Provider<StringPreference> oAuthTokenPreferenceProvider, Provider<StringPreference> passPrefProvider,
      Provider<StringPreference> userPrefProvider, Provider<StringPreference> loginTimeProvider,
      Provider<IntPreference> scriptIdProvider, Provider<StringPreference> scriptNameProvider,
      Provider<StringPreference> authenticationHeaderPreferenceProvider2,
      Provider<StringPreference> oAuthTokenPreferenceProvider2,
      Provider<LanromexApiService> lanromexApiServiceProvider2,
      Provider<StringPreference> protectPasswordProvider,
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
    this.authenticationHeaderPreferenceProvider2 = authenticationHeaderPreferenceProvider2;
    this.oAuthTokenPreferenceProvider2 = oAuthTokenPreferenceProvider2;
    this.lanromexApiServiceProvider2 = lanromexApiServiceProvider2;
    this.protectPasswordProvider = protectPasswordProvider;
    this.saleTokenPreferenceProvider = saleTokenPreferenceProvider;
  }

  /**
   * Static factory that passes the fourteen providers through unchanged; argument order must match
   * the constructor's, since swapping two StringPreference providers would compile but inject the
   * wrong preference.
   */
  public static MembersInjector<QuestionsActivity> create(
      Provider<LanromexApiInterface> lanromexApiServiceProvider,
      Provider<StringPreference> oAuthTokenPrefProvider,
      Provider<StringPreference> authenticationHeaderPreferenceProvider,
      Provider<StringPreference> oAuthTokenPreferenceProvider, Provider<StringPreference> passPrefProvider,
      Provider<StringPreference> userPrefProvider, Provider<StringPreference> loginTimeProvider,
      Provider<IntPreference> scriptIdProvider, Provider<StringPreference> scriptNameProvider,
      Provider<StringPreference> authenticationHeaderPreferenceProvider2,
      Provider<StringPreference> oAuthTokenPreferenceProvider2,
      Provider<LanromexApiService> lanromexApiServiceProvider2,
      Provider<StringPreference> protectPasswordProvider,
      Provider<StringPreference> saleTokenPreferenceProvider) {
    return new QuestionsActivity_MembersInjector(lanromexApiServiceProvider, oAuthTokenPrefProvider, authenticationHeaderPreferenceProvider, oAuthTokenPreferenceProvider, passPrefProvider, userPrefProvider, loginTimeProvider, scriptIdProvider, scriptNameProvider, authenticationHeaderPreferenceProvider2, oAuthTokenPreferenceProvider2, lanromexApiServiceProvider2, protectPasswordProvider, saleTokenPreferenceProvider);
  }

  @Override
  public void injectMembers(QuestionsActivity instance) {
    // Base-class fields first: each call writes one field declared for BasePetitionActivity, using
    // the unsuffixed providers.
    BasePetitionActivity_MembersInjector.injectLanromexApiService(instance, lanromexApiServiceProvider.get());
    BasePetitionActivity_MembersInjector.injectOAuthTokenPref(instance, oAuthTokenPrefProvider.get());
    BasePetitionActivity_MembersInjector.injectAuthenticationHeaderPreference(instance, authenticationHeaderPreferenceProvider.get());
    BasePetitionActivity_MembersInjector.injectOAuthTokenPreference(instance, oAuthTokenPreferenceProvider.get());
    BasePetitionActivity_MembersInjector.injectPassPref(instance, passPrefProvider.get());
    BasePetitionActivity_MembersInjector.injectUserPref(instance, userPrefProvider.get());
    BasePetitionActivity_MembersInjector.injectLoginTime(instance, loginTimeProvider.get());
    BasePetitionActivity_MembersInjector.injectScriptId(instance, scriptIdProvider.get());
    BasePetitionActivity_MembersInjector.injectScriptName(instance, scriptNameProvider.get());
    // Then the subclass's own fields through the static methods below, using the providers
    // suffixed 2 and the two providers found only here.
    injectAuthenticationHeaderPreference(instance, authenticationHeaderPreferenceProvider2.get());
    injectOAuthTokenPreference(instance, oAuthTokenPreferenceProvider2.get());
    injectLanromexApiService(instance, lanromexApiServiceProvider2.get());
    injectProtectPassword(instance, protectPasswordProvider.get());
    injectSaleTokenPreference(instance, saleTokenPreferenceProvider.get());
  }

  /**
   * The qualifier on the method marks which qualified StringPreference binding this field takes;
   * the body is a plain assignment with no null check.
   */
  @AuthenticationHeaderPreference
  public static void injectAuthenticationHeaderPreference(QuestionsActivity instance,
      StringPreference authenticationHeaderPreference) {
    // Direct assignment needs the field to be visible from this package, which QuestionsActivity
    // shares.
    instance.authenticationHeaderPreference = authenticationHeaderPreference;
  }

  @OAuthTokenPreference
  public static void injectOAuthTokenPreference(QuestionsActivity instance,
      StringPreference oAuthTokenPreference) {
    instance.oAuthTokenPreference = oAuthTokenPreference;
  }

  /**
   * There is no qualifier here, so the unqualified LanromexApiService binding is used.
   */
  public static void injectLanromexApiService(QuestionsActivity instance,
      LanromexApiService lanromexApiService) {
    // The base-class field of the same name takes a LanromexApiInterface, while this one takes a
    // LanromexApiService.
    instance.lanromexApiService = lanromexApiService;
  }

  /**
   * Same pattern: the qualifier names the binding, and the value is stored as given.
   */
  @ProtectPassword
  public static void injectProtectPassword(QuestionsActivity instance,
      StringPreference protectPassword) {
    instance.protectPassword = protectPassword;
  }

  @SaleTokenPreference
  public static void injectSaleTokenPreference(QuestionsActivity instance,
      StringPreference saleTokenPreference) {
    instance.saleTokenPreference = saleTokenPreference;
  }
}
