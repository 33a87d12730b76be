/*
 * Fills the injectable fields of a SubmitActivity from 21 providers. The constructor, or create,
 * only stores the providers; injectMembers then calls get on each one once per call and assigns
 * the value. The first nine values go to fields SubmitActivity inherits, set through
 * BasePetitionActivity_MembersInjector. The last twelve go to SubmitActivity's own fields, through
 * the public static setters here, which can also be called alone to set a single field.
 */
package com.lanromex.petition.activities;

import com.lanromex.glibs.api.LanromexApiService;
import com.lanromex.glibs.preferences.BooleanPreference;
import com.lanromex.glibs.preferences.IntPreference;
import com.lanromex.glibs.preferences.StringPreference;
import com.lanromex.glibs.qualifiers.AuthenticationHeaderPreference;
import com.lanromex.glibs.qualifiers.DiscoveredProcessDestroyedTime;
import com.lanromex.glibs.qualifiers.LoginTime;
import com.lanromex.glibs.qualifiers.OAuthTokenPreference;
import com.lanromex.glibs.qualifiers.OnePreference;
import com.lanromex.glibs.qualifiers.PasswordPreference;
import com.lanromex.glibs.qualifiers.SaleTokenPreference;
import com.lanromex.glibs.qualifiers.ScriptId;
import com.lanromex.glibs.qualifiers.ScriptName;
import com.lanromex.glibs.qualifiers.ThankYouMessagePreference;
import com.lanromex.glibs.qualifiers.UsernamePreference;
import com.lanromex.petition.api.LanromexApiInterface;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SubmitActivity_MembersInjector implements MembersInjector<SubmitActivity> {
  /**
   * The first nine providers feed the base-class setters; each one's name matches the base inject
   * method it is passed to in injectMembers.
   */
  private final Provider<LanromexApiInterface> lanromexApiServiceProvider;

  private final Provider<StringPreference> oAuthTokenPrefProvider;

  private final Provider<StringPreference> authenticationHeaderPreferenceProvider;

  private final Provider<StringPreference> oAuthTokenPreferenceProvider;

  private final Provider<StringPreference> passPrefProvider;

  private final Provider<StringPreference> userPrefProvider;

  private final Provider<StringPreference> loginTimeProvider;

  private final Provider<IntPreference> scriptIdProvider;

  private final Provider<StringPreference> scriptNameProvider;

  /**
   * From here on, the providers feed SubmitActivity's own fields. Those ending in 2 serve setters
   * that mirror a base-class one, so the same kind of preference is injected twice, once per
   * class, each time from its own provider.
   */
  private final Provider<StringPreference> saleTokenPreferenceProvider;

  private final Provider<StringPreference> loginTimeProvider2;

  private final Provider<StringPreference> dptProvider;

  private final Provider<IntPreference> scriptIdProvider2;

  private final Provider<StringPreference> scriptNameProvider2;

  private final Provider<StringPreference> thankPreferenceProvider;

  private final Provider<BooleanPreference> onePreferenceProvider;

  private final Provider<StringPreference> passPrefProvider2;

  private final Provider<StringPreference> userPrefProvider2;

  private final Provider<StringPreference> authenticationHeaderPreferenceProvider2;

  private final Provider<StringPreference> oAuthTokenPreferenceProvider2;

  private final Provider<LanromexApiService> restServiceProvider;

  /**
   * The arguments are only stored here; nothing is fetched until injectMembers, so a provider
   * whose binding cannot be built fails only then.
   */
  public SubmitActivity_MembersInjector(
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
      Provider<StringPreference> loginTimeProvider2,
      Provider<StringPreference> dptProvider,
      Provider<IntPreference> scriptIdProvider2,
      Provider<StringPreference> scriptNameProvider2,
      Provider<StringPreference> thankPreferenceProvider,
      Provider<BooleanPreference> onePreferenceProvider,
      Provider<StringPreference> passPrefProvider2,
      Provider<StringPreference> userPrefProvider2,
      Provider<StringPreference> authenticationHeaderPreferenceProvider2,
      Provider<StringPreference> oAuthTokenPreferenceProvider2,
      Provider<LanromexApiService> restServiceProvider) {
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
    this.loginTimeProvider2 = loginTimeProvider2;
    this.dptProvider = dptProvider;
    this.scriptIdProvider2 = scriptIdProvider2;
    this.scriptNameProvider2 = scriptNameProvider2;
    this.thankPreferenceProvider = thankPreferenceProvider;
    this.onePreferenceProvider = onePreferenceProvider;
    this.passPrefProvider2 = passPrefProvider2;
    this.userPrefProvider2 = userPrefProvider2;
    this.authenticationHeaderPreferenceProvider2 = authenticationHeaderPreferenceProvider2;
    this.oAuthTokenPreferenceProvider2 = oAuthTokenPreferenceProvider2;
    this.restServiceProvider = restServiceProvider;
  }

  /**
   * Takes the same 21 providers in the same order as the constructor. Many share the type
   * Provider<StringPreference>, so swapping two of them still compiles but puts one preference
   * into another's field; callers must keep this order.
   */
  public static MembersInjector<SubmitActivity> create(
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
      Provider<StringPreference> loginTimeProvider2,
      Provider<StringPreference> dptProvider,
      Provider<IntPreference> scriptIdProvider2,
      Provider<StringPreference> scriptNameProvider2,
      Provider<StringPreference> thankPreferenceProvider,
      Provider<BooleanPreference> onePreferenceProvider,
      Provider<StringPreference> passPrefProvider2,
      Provider<StringPreference> userPrefProvider2,
      Provider<StringPreference> authenticationHeaderPreferenceProvider2,
      Provider<StringPreference> oAuthTokenPreferenceProvider2,
      Provider<LanromexApiService> restServiceProvider) {
    return new SubmitActivity_MembersInjector(
         lanromexApiServiceProvider, oAuthTokenPrefProvider, authenticationHeaderPreferenceProvider, oAuthTokenPreferenceProvider, passPrefProvider, userPrefProvider, loginTimeProvider, scriptIdProvider, scriptNameProvider, saleTokenPreferenceProvider, loginTimeProvider2, dptProvider, scriptIdProvider2, scriptNameProvider2, thankPreferenceProvider, onePreferenceProvider, passPrefProvider2, userPrefProvider2, authenticationHeaderPreferenceProvider2, oAuthTokenPreferenceProvider2, restServiceProvider);
  }

  /**
   * Base-class fields are set before the subclass ones. Each get() runs once per call, so whether
   * two activities share an instance depends on the scope of each binding, not on this class.
   */
  @Override
  public void injectMembers(SubmitActivity instance) {
    BasePetitionActivity_MembersInjector.injectLanromexApiService(instance, lanromexApiServiceProvider.get());
    BasePetitionActivity_MembersInjector.injectOAuthTokenPref(instance, oAuthTokenPrefProvider.get());
    BasePetitionActivity_MembersInjector.injectAuthenticationHeaderPreference(instance, authenticationHeaderPreferenceProvider.get());
    BasePetitionActivity_MembersInjector.injectOAuthTokenPreference(instance, oAuthTokenPreferenceProvider.get());
    BasePetitionActivity_MembersInjector.injectPassPref(instance, passPrefProvider.get());
    BasePetitionActivity_MembersInjector.injectUserPref(instance, userPrefProvider.get());
    BasePetitionActivity_MembersInjector.injectLoginTime(instance, loginTimeProvider.get());
    BasePetitionActivity_MembersInjector.injectScriptId(instance, scriptIdProvider.get());
    BasePetitionActivity_MembersInjector.injectScriptName(instance, scriptNameProvider.get());
    // The subclass fields start here and are set through this class's own static setters.
    injectSaleTokenPreference(instance, saleTokenPreferenceProvider.get());
    // Fed from loginTimeProvider2, not loginTimeProvider, whose value has already gone to the
    // base-class setter above.
    injectLoginTime(instance, loginTimeProvider2.get());
    injectDpt(instance, dptProvider.get());
    injectScriptId(instance, scriptIdProvider2.get());
    injectScriptName(instance, scriptNameProvider2.get());
    injectThankPreference(instance, thankPreferenceProvider.get());
    injectOnePreference(instance, onePreferenceProvider.get());
    injectPassPref(instance, passPrefProvider2.get());
    injectUserPref(instance, userPrefProvider2.get());
    injectAuthenticationHeaderPreference(instance, authenticationHeaderPreferenceProvider2.get());
    injectOAuthTokenPreference(instance, oAuthTokenPreferenceProvider2.get());
    injectRestService(instance, restServiceProvider.get());
  }

  /**
   * The qualifier annotation on each setter names the qualified binding its field is injected
   * from, which tells apart the many StringPreference bindings.
   */
  @SaleTokenPreference
  public static void injectSaleTokenPreference(SubmitActivity instance,
      StringPreference saleTokenPreference) {
    // Direct field assignment, so the field must be at least package-visible in SubmitActivity,
    // which lives in this same package.
    instance.saleTokenPreference = saleTokenPreference;
  }

  @LoginTime
  public static void injectLoginTime(SubmitActivity instance, StringPreference loginTime) {
    instance.loginTime = loginTime;
  }

  /**
   * dpt takes the StringPreference qualified by DiscoveredProcessDestroyedTime.
   */
  @DiscoveredProcessDestroyedTime
  public static void injectDpt(SubmitActivity instance, StringPreference dpt) {
    instance.dpt = dpt;
  }

  /**
   * The only IntPreference among the subclass fields.
   */
  @ScriptId
  public static void injectScriptId(SubmitActivity instance, IntPreference scriptId) {
    instance.scriptId = scriptId;
  }

  @ScriptName
  public static void injectScriptName(SubmitActivity instance, StringPreference scriptName) {
    instance.scriptName = scriptName;
  }

  @ThankYouMessagePreference
  public static void injectThankPreference(SubmitActivity instance,
      StringPreference thankPreference) {
    instance.thankPreference = thankPreference;
  }

  /**
   * The only BooleanPreference field; it is fed from onePreferenceProvider.
   */
  @OnePreference
  public static void injectOnePreference(SubmitActivity instance,
      BooleanPreference onePreference) {
    instance.onePreference = onePreference;
  }

  /**
   * Like the other setters from here down, this targets SubmitActivity's own field, not the one
   * set earlier through BasePetitionActivity_MembersInjector.injectPassPref.
   */
  @PasswordPreference
  public static void injectPassPref(SubmitActivity instance, StringPreference passPref) {
    instance.passPref = passPref;
  }

  @UsernamePreference
  public static void injectUserPref(SubmitActivity instance, StringPreference userPref) {
    instance.userPref = userPref;
  }

  @AuthenticationHeaderPreference
  public static void injectAuthenticationHeaderPreference(SubmitActivity instance,
      StringPreference authenticationHeaderPreference) {
    instance.authenticationHeaderPreference = authenticationHeaderPreference;
  }

  /**
   * The last qualified setter. The value of oAuthTokenPrefProvider goes only to the base class and
   * has no subclass counterpart here.
   */
  @OAuthTokenPreference
  public static void injectOAuthTokenPreference(SubmitActivity instance,
      StringPreference oAuthTokenPreference) {
    instance.oAuthTokenPreference = oAuthTokenPreference;
  }

  /**
   * This one has no qualifier, so it takes the unqualified LanromexApiService binding.
   */
  public static void injectRestService(SubmitActivity instance,
      LanromexApiService restService) {
    instance.restService = restService;
  }
}
