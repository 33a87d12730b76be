/*
 * Fills a PDFViewerActivity's injected fields from fourteen providers that the constructor or the
 * static create factory stores. No provider is called when the injector is built; each
 * injectMembers call invokes get() once on every provider and passes the results to static
 * setters. The first nine values go through the base petition activity's injector into inherited
 * fields, and the last five go through this class's own setters on the activity. The names
 * lanromexApiService and oAuthTokenPref are written by both groups, and the activity-level setters
 * run later, so wherever both reach the same field the later value stands.
 */
package com.libs.ui.activties;

import com.lanromex.glibs.api.LanromexApiService;
import com.lanromex.glibs.preferences.BooleanPreference;
import com.lanromex.glibs.preferences.IntPreference;
import com.lanromex.glibs.preferences.StringPreference;
import com.lanromex.glibs.qualifiers.AddressValidation;
import com.lanromex.glibs.qualifiers.AuthenticationHeaderPreference;
import com.lanromex.glibs.qualifiers.AutoCityStateFill;
import com.lanromex.glibs.qualifiers.OAuthTokenPreference;
import com.lanromex.petition.activities.BasePetitionActivity_MembersInjector;
import com.lanromex.petition.api.LanromexApiInterface;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Holds providers rather than values, so one injector can serve several activity instances, each
 * getting whatever its providers return at the moment of injection.
 */
public final class PDFViewerActivity_MembersInjector implements MembersInjector<PDFViewerActivity> {
  private final Provider<LanromexApiInterface> lanromexApiInterfaceProvider;

  /**
   * Feeds the base activity's oAuthTokenPref; activityOAuthTokenPrefProvider below feeds the
   * setter of the same name on this class, which runs afterwards.
   */
  private final Provider<StringPreference> oAuthTokenPrefProvider;

  private final Provider<StringPreference> authenticationHeaderPreferenceProvider;

  private final Provider<StringPreference> oAuthTokenPreferenceProvider;

  private final Provider<StringPreference> passPrefProvider;

  private final Provider<StringPreference> userPrefProvider;

  private final Provider<StringPreference> loginTimeProvider;

  /**
   * The only IntPreference among the providers; it fills the base scriptId.
   */
  private final Provider<IntPreference> scriptIdProvider;

  private final Provider<StringPreference> scriptNameProvider;

  /**
   * Its setter carries the AuthenticationHeaderPreference qualifier, while the base
   * authenticationHeaderPreference is filled from a separate provider.
   */
  private final Provider<StringPreference> authorizationHeaderPrefProvider;

  private final Provider<StringPreference> activityOAuthTokenPrefProvider;

  private final Provider<BooleanPreference> autoCityStateFillProvider;

  private final Provider<BooleanPreference> addressValidationProvider;

  /**
   * Separate from lanromexApiInterfaceProvider: this one supplies a LanromexApiService for the
   * activity's own field.
   */
  private final Provider<LanromexApiService> lanromexApiServiceProvider;

  /**
   * Only stores the providers; none is called until injectMembers runs.
   */
  public PDFViewerActivity_MembersInjector(
      Provider<LanromexApiInterface> lanromexApiInterfaceProvider,
      Provider<StringPreference> oAuthTokenPrefProvider,
      Provider<StringPreference> authenticationHeaderPreferenceProvider,
      Provider<StringPreference> oAuthTokenPreferenceProvider,
      Provider<StringPreference> passPrefProvider,
      Provider<StringPreference> userPrefProvider,
      Provider<StringPreference> loginTimeProvider,
      Provider<IntPreference> scriptIdProvider,
      Provider<StringPreference> scriptNameProvider,
      Provider<StringPreference> authorizationHeaderPrefProvider,
      Provider<StringPreference> activityOAuthTokenPrefProvider,
      Provider<BooleanPreference> autoCityStateFillProvider,
      Provider<BooleanPreference> addressValidationProvider,
      Provider<LanromexApiService> lanromexApiServiceProvider) {
    this.lanromexApiInterfaceProvider = lanromexApiInterfaceProvider;
    this.oAuthTokenPrefProvider = oAuthTokenPrefProvider;
    this.authenticationHeaderPreferenceProvider = authenticationHeaderPreferenceProvider;
    this.oAuthTokenPreferenceProvider = oAuthTokenPreferenceProvider;
    this.passPrefProvider = passPrefProvider;
    this.userPrefProvider = userPrefProvider;
    this.loginTimeProvider = loginTimeProvider;
    this.scriptIdProvider = scriptIdProvider;
    this.scriptNameProvider = scriptNameProvider;
    this.authorizationHeaderPrefProvider = authorizationHeaderPrefProvider;
    this.activityOAuthTokenPrefProvider = activityOAuthTokenPrefProvider;
    this.autoCityStateFillProvider = autoCityStateFillProvider;
    this.addressValidationProvider = addressValidationProvider;
    this.lanromexApiServiceProvider = lanromexApiServiceProvider;
  }

  /**
   * Arguments are forwarded by position, so this parameter list must stay in the constructor's
   * order; swapping two StringPreference providers would still compile but put each value in the
   * other's field.
   */
  public static MembersInjector<PDFViewerActivity> create(
      Provider<LanromexApiInterface> lanromexApiInterfaceProvider,
      Provider<StringPreference> oAuthTokenPrefProvider,
      Provider<StringPreference> authenticationHeaderPreferenceProvider,
      Provider<StringPreference> oAuthTokenPreferenceProvider,
      Provider<StringPreference> passPrefProvider,
      Provider<StringPreference> userPrefProvider,
      Provider<StringPreference> loginTimeProvider,
      Provider<IntPreference> scriptIdProvider,
      Provider<StringPreference> scriptNameProvider,
      Provider<StringPreference> authorizationHeaderPrefProvider,
      Provider<StringPreference> activityOAuthTokenPrefProvider,
      Provider<BooleanPreference> autoCityStateFillProvider,
      Provider<BooleanPreference> addressValidationProvider,
      Provider<LanromexApiService> lanromexApiServiceProvider) {
    return new PDFViewerActivity_MembersInjector(lanromexApiInterfaceProvider, oAuthTokenPrefProvider, authenticationHeaderPreferenceProvider, oAuthTokenPreferenceProvider, passPrefProvider, userPrefProvider, loginTimeProvider, scriptIdProvider, scriptNameProvider, authorizationHeaderPrefProvider, activityOAuthTokenPrefProvider, autoCityStateFillProvider, addressValidationProvider, lanromexApiServiceProvider);
  }

  /**
   * Base fields are set before the activity's own, and get() runs on every call, so two injected
   * activities may receive separate instances unless a provider returns a shared one.
   */
  @Override
  public void injectMembers(PDFViewerActivity instance) {
    // The base class's lanromexApiService field takes a LanromexApiInterface, while the
    // activity's own field of the same name, set last, takes a LanromexApiService.
    BasePetitionActivity_MembersInjector
        .injectLanromexApiService(instance, lanromexApiInterfaceProvider.get());
    BasePetitionActivity_MembersInjector
        .injectOAuthTokenPref(instance, oAuthTokenPrefProvider.get());
    BasePetitionActivity_MembersInjector
        .injectAuthenticationHeaderPreference(instance, authenticationHeaderPreferenceProvider.get());
    BasePetitionActivity_MembersInjector
        .injectOAuthTokenPreference(instance, oAuthTokenPreferenceProvider.get());
    BasePetitionActivity_MembersInjector.injectPassPref(instance, passPrefProvider.get());
    BasePetitionActivity_MembersInjector.injectUserPref(instance, userPrefProvider.get());
    BasePetitionActivity_MembersInjector.injectLoginTime(instance, loginTimeProvider.get());
    BasePetitionActivity_MembersInjector.injectScriptId(instance, scriptIdProvider.get());
    BasePetitionActivity_MembersInjector.injectScriptName(instance, scriptNameProvider.get());
    // From here on the setters are this class's own, writing fields through PDFViewerActivity.
    injectAuthorizationHeaderPref(instance, authorizationHeaderPrefProvider.get());
    // Runs after the base injectOAuthTokenPref above; if both resolve to the same field, this
    // activity-level value is the one kept.
    injectOAuthTokenPref(instance, activityOAuthTokenPrefProvider.get());
    injectAutoCityStateFill(instance, autoCityStateFillProvider.get());
    injectAddressValidation(instance, addressValidationProvider.get());
    // Last write, so the activity's LanromexApiService is in place once injection returns.
    injectLanromexApiService(instance, lanromexApiServiceProvider.get());
  }

  @AuthenticationHeaderPreference
  public static void injectAuthorizationHeaderPref(PDFViewerActivity instance,
      StringPreference authorizationHeaderPref) {
    instance.authorizationHeaderPref = authorizationHeaderPref;
  }

  /**
   * Receives activityOAuthTokenPrefProvider's value in injectMembers, not
   * oAuthTokenPrefProvider's.
   */
  @OAuthTokenPreference
  public static void injectOAuthTokenPref(PDFViewerActivity instance,
      StringPreference oAuthTokenPref) {
    instance.oAuthTokenPref = oAuthTokenPref;
  }

  @AutoCityStateFill
  public static void injectAutoCityStateFill(PDFViewerActivity instance,
      BooleanPreference autoCityStateFill) {
    instance.autoCityStateFill = autoCityStateFill;
  }

  /**
   * Both BooleanPreference setters differ only by qualifier, so swapping their providers would
   * compile yet exchange the two settings.
   */
  @AddressValidation
  public static void injectAddressValidation(PDFViewerActivity instance,
      BooleanPreference addressValidation) {
    instance.addressValidation = addressValidation;
  }

  /**
   * Carries no qualifier annotation, unlike the four setters above it.
   */
  public static void injectLanromexApiService(PDFViewerActivity instance,
      LanromexApiService lanromexApiService) {
    instance.lanromexApiService = lanromexApiService;
  }
}
