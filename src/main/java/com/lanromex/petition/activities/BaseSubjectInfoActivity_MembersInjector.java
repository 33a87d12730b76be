/*
 * Fills every injected field of a BaseSubjectInfoActivity, both those it inherits from
 * BasePetitionActivity and its own. The constructor and create() store eighteen providers in one
 * fixed order. The first nine mirror BasePetitionActivity's injector, and the rest belong to this
 * class. injectMembers first sets the inherited fields by calling the parent injector's static
 * helpers, then sets this class's fields through the helpers below, each pulling one value from
 * its provider.
 */
package com.lanromex.petition.activities;

import com.lanromex.glibs.api.LanromexApiService;
import com.lanromex.glibs.preferences.BooleanPreference;
import com.lanromex.glibs.preferences.IntPreference;
import com.lanromex.glibs.preferences.StringPreference;
import com.lanromex.glibs.qualifiers.AddressValidation;
import com.lanromex.glibs.qualifiers.AuthenticationHeaderPreference;
import com.lanromex.glibs.qualifiers.AutoCityStateFill;
import com.lanromex.glibs.qualifiers.OAuthTokenPreference;
import com.lanromex.glibs.qualifiers.ProtectPassword;
import com.lanromex.glibs.qualifiers.SubjectInfoPortrait;
import com.lanromex.glibs.qualifiers.SubjectInfoQuestionHtmlPreference;
import com.lanromex.glibs.qualifiers.SubjectInfoTitleHtmlPreference;
import com.lanromex.petition.api.LanromexApiInterface;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BaseSubjectInfoActivity_MembersInjector implements MembersInjector<BaseSubjectInfoActivity> {
  private final Provider<LanromexApiInterface> lanromexApiServiceProvider;

  private final Provider<StringPreference> oAuthTokenPrefProvider;

  private final Provider<StringPreference> authenticationHeaderPreferenceProvider;

  private final Provider<StringPreference> oAuthTokenPreferenceProvider;

  private final Provider<StringPreference> passPrefProvider;

  private final Provider<StringPreference> userPrefProvider;

  private final Provider<StringPreference> loginTimeProvider;

  private final Provider<IntPreference> scriptIdProvider;

  private final Provider<StringPreference> scriptNameProvider;

  private final Provider<StringPreference> authorizationHeaderPrefProvider;

  /**
   * oAuthTokenPrefProvider2 is a separate provider from oAuthTokenPrefProvider. The suffix only
   * keeps the two provider fields apart, since both target a field named oAuthTokenPref.
   */
  private final Provider<StringPreference> oAuthTokenPrefProvider2;

  /**
   * The three BooleanPreference providers share one type, so only the qualifiers on their helpers
   * below tell them apart.
   */
  private final Provider<BooleanPreference> autoCityStateFillProvider;

  private final Provider<BooleanPreference> addressValidationProvider;

  private final Provider<BooleanPreference> subjectInfoPortraitPreferenceProvider;

  private final Provider<StringPreference> subjectInfoTitleHtmlPreferenceProvider;

  private final Provider<StringPreference> subjectInfoQuestionHtmlPreferenceProvider;

  /**
   * This provides LanromexApiService, a different type from the LanromexApiInterface that
   * feeds the inherited lanromexApiService field.
   */
  private final Provider<LanromexApiService> lanromexApiServiceProvider2;

  /**
   * protectPasswordProvider supplies a StringPreference, which must stay in step with the
   * parameter type of injectProtectPassword.
   */
  private final Provider<StringPreference> protectPasswordProvider;

  /**
   * The eighteen parameters are positional and many share a type, so swapping two StringPreference
   * or two BooleanPreference arguments still compiles but fills the wrong fields. create()
   * forwards them in this same order.
   */
  public BaseSubjectInfoActivity_MembersInjector(
      Provider<LanromexApiInterface> lanromexApiServiceProvider,
      Provider<StringPreference> oAuthTokenPrefProvider,
      Provider<StringPreference> authenticationHeaderPreferenceProvider,
      Provider<StringPreference> oAuthTokenPreferenceProvider,
      Provider<StringPreference> passPrefProvider,
      Provider<StringPreference> userPrefProvider,
      Provider<StringPreference> loginTimeProvider,
      Provider<IntPreference> scriptIdProvider,
      Provider<StringPreference> scriptNameProvider,
      Provider<StringPreference> authorizationHeaderPrefProvider,
      Provider<StringPreference> oAuthTokenPrefProvider2,
      Provider<BooleanPreference> autoCityStateFillProvider,
      Provider<BooleanPreference> addressValidationProvider,
      Provider<BooleanPreference> subjectInfoPortraitPreferenceProvider,
      Provider<StringPreference> subjectInfoTitleHtmlPreferenceProvider,
      Provider<StringPreference> subjectInfoQuestionHtmlPreferenceProvider,
      Provider<LanromexApiService> lanromexApiServiceProvider2,
      Provider<StringPreference> protectPasswordProvider) {
    this.lanromexApiServiceProvider = lanromexApiServiceProvider;
    this.oAuthTokenPrefProvider = oAuthTokenPrefProvider;
    this.authenticationHeaderPreferenceProvider = authenticationHeaderPreferenceProvider;
    this.oAuthTokenPreferenceProvider = oAuthTokenPreferenceProvider;
    this.passPrefProvider = passPrefProvider;
    this.userPrefProvider = userPrefProvider;
    this.loginTimeProvider = loginTimeProvider;
    this.scriptIdProvider = scriptIdProvider;
    this.scriptNameProvider = scriptNameProvider;
    this.authorizationHeaderPrefProvider = authorizationHeaderPrefProvider;
    this.oAuthTokenPrefProvider2 = oAuthTokenPrefProvider2;
    this.autoCityStateFillProvider = autoCityStateFillProvider;
    this.addressValidationProvider = addressValidationProvider;
    this.subjectInfoPortraitPreferenceProvider = subjectInfoPortraitPreferenceProvider;
    this.subjectInfoTitleHtmlPreferenceProvider = subjectInfoTitleHtmlPreferenceProvider;
    this.subjectInfoQuestionHtmlPreferenceProvider = subjectInfoQuestionHtmlPreferenceProvider;
    this.lanromexApiServiceProvider2 = lanromexApiServiceProvider2;
    this.protectPasswordProvider = protectPasswordProvider;
  }

  /**
   * Static factory that does nothing but call the constructor with the same arguments in the same
   * order.
   */
  public static MembersInjector<BaseSubjectInfoActivity> create(
      Provider<LanromexApiInterface> lanromexApiServiceProvider,
      Provider<StringPreference> oAuthTokenPrefProvider,
      Provider<StringPreference> authenticationHeaderPreferenceProvider,
      Provider<StringPreference> oAuthTokenPreferenceProvider,
      Provider<StringPreference> passPrefProvider,
      Provider<StringPreference> userPrefProvider,
      Provider<StringPreference> loginTimeProvider,
      Provider<IntPreference> scriptIdProvider,
      Provider<StringPreference> scriptNameProvider,
      Provider<StringPreference> authorizationHeaderPrefProvider,
      Provider<StringPreference> oAuthTokenPrefProvider2,
      Provider<BooleanPreference> autoCityStateFillProvider,
      Provider<BooleanPreference> addressValidationProvider,
      Provider<BooleanPreference> subjectInfoPortraitPreferenceProvider,
      Provider<StringPreference> subjectInfoTitleHtmlPreferenceProvider,
      Provider<StringPreference> subjectInfoQuestionHtmlPreferenceProvider,
      Provider<LanromexApiService> lanromexApiServiceProvider2,
      Provider<StringPreference> protectPasswordProvider) {
    return new BaseSubjectInfoActivity_MembersInjector(lanromexApiServiceProvider, oAuthTokenPrefProvider, authenticationHeaderPreferenceProvider, oAuthTokenPreferenceProvider, passPrefProvider, userPrefProvider, loginTimeProvider, scriptIdProvider, scriptNameProvider, authorizationHeaderPrefProvider, oAuthTokenPrefProvider2, autoCityStateFillProvider, addressValidationProvider, subjectInfoPortraitPreferenceProvider, subjectInfoTitleHtmlPreferenceProvider, subjectInfoQuestionHtmlPreferenceProvider, lanromexApiServiceProvider2, protectPasswordProvider);
  }

  @Override
  public void injectMembers(BaseSubjectInfoActivity instance) {
    // Inherited fields are set first through BasePetitionActivity_MembersInjector's static
    // helpers, so both injectors assign them the same way. Those helpers accept this instance
    // because a BaseSubjectInfoActivity is a BasePetitionActivity.
    BasePetitionActivity_MembersInjector.injectLanromexApiService(instance, lanromexApiServiceProvider.get());
    BasePetitionActivity_MembersInjector.injectOAuthTokenPref(instance, oAuthTokenPrefProvider.get());
    BasePetitionActivity_MembersInjector.injectAuthenticationHeaderPreference(instance, authenticationHeaderPreferenceProvider.get());
    BasePetitionActivity_MembersInjector.injectOAuthTokenPreference(instance, oAuthTokenPreferenceProvider.get());
    BasePetitionActivity_MembersInjector.injectPassPref(instance, passPrefProvider.get());
    BasePetitionActivity_MembersInjector.injectUserPref(instance, userPrefProvider.get());
    BasePetitionActivity_MembersInjector.injectLoginTime(instance, loginTimeProvider.get());
    BasePetitionActivity_MembersInjector.injectScriptId(instance, scriptIdProvider.get());
    BasePetitionActivity_MembersInjector.injectScriptName(instance, scriptNameProvider.get());
    injectAuthorizationHeaderPref(instance, authorizationHeaderPrefProvider.get());
    // The unqualified call reaches this class's injectOAuthTokenPref, which writes oAuthTokenPref
    // as seen through BaseSubjectInfoActivity, using oAuthTokenPrefProvider2. If that class
    // declares no oAuthTokenPref of its own, this writes the same field as the parent call above,
    // and because it runs later its value is the one kept.
    injectOAuthTokenPref(instance, oAuthTokenPrefProvider2.get());
    injectAutoCityStateFill(instance, autoCityStateFillProvider.get());
    injectAddressValidation(instance, addressValidationProvider.get());
    injectSubjectInfoPortraitPreference(instance, subjectInfoPortraitPreferenceProvider.get());
    injectSubjectInfoTitleHtmlPreference(instance, subjectInfoTitleHtmlPreferenceProvider.get());
    injectSubjectInfoQuestionHtmlPreference(instance, subjectInfoQuestionHtmlPreferenceProvider.get());
    // This assigns the subclass field of type LanromexApiService, which is separate from the
    // inherited LanromexApiInterface field set above.
    injectLanromexApiService(instance, lanromexApiServiceProvider2.get());
    // protectPassword is assigned last. Every step here is a plain field store, so apart from a
    // possibly shared oAuthTokenPref field, the order only fixes when each provider's get() runs.
    injectProtectPassword(instance, protectPasswordProvider.get());
  }

  @AuthenticationHeaderPreference
  public static void injectAuthorizationHeaderPref(BaseSubjectInfoActivity instance,
      StringPreference authorizationHeaderPref) {
    instance.authorizationHeaderPref = authorizationHeaderPref;
  }

  @OAuthTokenPreference
  public static void injectOAuthTokenPref(BaseSubjectInfoActivity instance,
      StringPreference oAuthTokenPref) {
    instance.oAuthTokenPref = oAuthTokenPref;
  }

  @AutoCityStateFill
  public static void injectAutoCityStateFill(BaseSubjectInfoActivity instance,
      BooleanPreference autoCityStateFill) {
    // autoCityStateFill, addressValidation and subjectInfoPortraitPreference are BooleanPreference
    // fields. Each helper stores its argument without a check, so a null from the provider becomes
    // a null field.
    instance.autoCityStateFill = autoCityStateFill;
  }

  @AddressValidation
  public static void injectAddressValidation(BaseSubjectInfoActivity instance,
      BooleanPreference addressValidation) {
    instance.addressValidation = addressValidation;
  }

  @SubjectInfoPortrait
  public static void injectSubjectInfoPortraitPreference(BaseSubjectInfoActivity instance,
      BooleanPreference subjectInfoPortraitPreference) {
    instance.subjectInfoPortraitPreference = subjectInfoPortraitPreference;
  }

  @SubjectInfoTitleHtmlPreference
  public static void injectSubjectInfoTitleHtmlPreference(BaseSubjectInfoActivity instance,
      StringPreference subjectInfoTitleHtmlPreference) {
    // The title and question HTML preferences are both StringPreference and are told apart only by
    // @SubjectInfoTitleHtmlPreference and @SubjectInfoQuestionHtmlPreference.
    instance.subjectInfoTitleHtmlPreference = subjectInfoTitleHtmlPreference;
  }

  @SubjectInfoQuestionHtmlPreference
  public static void injectSubjectInfoQuestionHtmlPreference(BaseSubjectInfoActivity instance,
      StringPreference subjectInfoQuestionHtmlPreference) {
    instance.subjectInfoQuestionHtmlPreference = subjectInfoQuestionHtmlPreference;
  }

  public static void injectLanromexApiService(BaseSubjectInfoActivity instance,
      LanromexApiService lanromexApiService) {
    // Has the same name as BasePetitionActivity_MembersInjector.injectLanromexApiService but takes
    // a LanromexApiService, so calls are told apart by the class named in the call and by the
    // parameter type.
    instance.lanromexApiService = lanromexApiService;
  }

  @ProtectPassword
  public static void injectProtectPassword(BaseSubjectInfoActivity instance,
      StringPreference protectPassword) {
    // Stores the StringPreference from protectPasswordProvider without a check; as with the other
    // helpers, a null argument becomes a null field.
    instance.protectPassword = protectPassword;
  }
}
