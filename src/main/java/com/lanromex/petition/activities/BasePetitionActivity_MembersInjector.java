/*
 * Fills the injected fields of a BasePetitionActivity from a fixed set of providers. The
 * constructor or create() stores one Provider per field, and injectMembers asks each for a value
 * and assigns it through a static helper for that field. The helpers are public and static so that
 * injectors for subclasses, such as the subject-info one, can set these inherited fields without
 * holding this object. Several fields share the type StringPreference, so the qualifier annotation
 * on each helper, not the type, records which binding feeds it.
 */
package com.lanromex.petition.activities;

import com.lanromex.glibs.preferences.IntPreference;
import com.lanromex.glibs.preferences.StringPreference;
import com.lanromex.glibs.qualifiers.AuthenticationHeaderPreference;
import com.lanromex.glibs.qualifiers.LoginTime;
import com.lanromex.glibs.qualifiers.OAuthTokenPreference;
import com.lanromex.glibs.qualifiers.PasswordPreference;
import com.lanromex.glibs.qualifiers.ScriptId;
import com.lanromex.glibs.qualifiers.ScriptName;
import com.lanromex.glibs.qualifiers.UsernamePreference;
import com.lanromex.petition.api.LanromexApiInterface;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BasePetitionActivity_MembersInjector implements MembersInjector<BasePetitionActivity> {
  /**
   * Each field holds a Provider rather than a value, so every injectMembers call takes a fresh
   * get() and may receive a new or a shared instance depending on the binding's scope.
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
   * Parameters are positional and several have the same type, so swapping two StringPreference
   * arguments compiles but fills the wrong fields; create() passes them through in this same
   * order.
   */
  public BasePetitionActivity_MembersInjector(
      Provider<LanromexApiInterface> lanromexApiServiceProvider,
      Provider<StringPreference> oAuthTokenPrefProvider,
      Provider<StringPreference> authenticationHeaderPreferenceProvider,
      Provider<StringPreference> oAuthTokenPreferenceProvider,
      Provider<StringPreference> passPrefProvider,
      Provider<StringPreference> userPrefProvider,
      Provider<StringPreference> loginTimeProvider,
      Provider<IntPreference> scriptIdProvider,
      Provider<StringPreference> scriptNameProvider) {
    this.lanromexApiServiceProvider = lanromexApiServiceProvider;
    this.oAuthTokenPrefProvider = oAuthTokenPrefProvider;
    this.authenticationHeaderPreferenceProvider = authenticationHeaderPreferenceProvider;
    this.oAuthTokenPreferenceProvider = oAuthTokenPreferenceProvider;
    this.passPrefProvider = passPrefProvider;
    this.userPrefProvider = userPrefProvider;
    this.loginTimeProvider = loginTimeProvider;
    this.scriptIdProvider = scriptIdProvider;
    this.scriptNameProvider = scriptNameProvider;
  }

  public static MembersInjector<BasePetitionActivity> create(
      Provider<LanromexApiInterface> lanromexApiServiceProvider,
      Provider<StringPreference> oAuthTokenPrefProvider,
      Provider<StringPreference> authenticationHeaderPreferenceProvider,
      Provider<StringPreference> oAuthTokenPreferenceProvider,
      Provider<StringPreference> passPrefProvider,
      Provider<StringPreference> userPrefProvider,
      Provider<StringPreference> loginTimeProvider,
      Provider<IntPreference> scriptIdProvider,
      Provider<StringPreference> scriptNameProvider) {
    return new BasePetitionActivity_MembersInjector(lanromexApiServiceProvider, oAuthTokenPrefProvider, authenticationHeaderPreferenceProvider, oAuthTokenPreferenceProvider, passPrefProvider, userPrefProvider, loginTimeProvider, scriptIdProvider, scriptNameProvider);
  }

  @Override
  public void injectMembers(BasePetitionActivity instance) {
    // get() is called once per field per injection, in this fixed order. A provider that throws
    // stops the sequence and leaves the later fields unset.
    injectLanromexApiService(instance, lanromexApiServiceProvider.get());
    injectOAuthTokenPref(instance, oAuthTokenPrefProvider.get());
    injectAuthenticationHeaderPreference(instance, authenticationHeaderPreferenceProvider.get());
    injectOAuthTokenPreference(instance, oAuthTokenPreferenceProvider.get());
    injectPassPref(instance, passPrefProvider.get());
    injectUserPref(instance, userPrefProvider.get());
    injectLoginTime(instance, loginTimeProvider.get());
    injectScriptId(instance, scriptIdProvider.get());
    injectScriptName(instance, scriptNameProvider.get());
  }

  /**
   * Assigns straight to the field, so the field must be visible to this package. No null check is
   * made, so a null from a provider is stored as is.
   */
  public static void injectLanromexApiService(BasePetitionActivity instance,
      LanromexApiInterface lanromexApiService) {
    instance.lanromexApiService = lanromexApiService;
  }

  @OAuthTokenPreference
  public static void injectOAuthTokenPref(BasePetitionActivity instance,
      StringPreference oAuthTokenPref) {
    instance.oAuthTokenPref = oAuthTokenPref;
  }

  @AuthenticationHeaderPreference
  public static void injectAuthenticationHeaderPreference(BasePetitionActivity instance,
      StringPreference authenticationHeaderPreference) {
    instance.authenticationHeaderPreference = authenticationHeaderPreference;
  }

  @OAuthTokenPreference
  public static void injectOAuthTokenPreference(BasePetitionActivity instance,
      StringPreference oAuthTokenPreference) {
    instance.oAuthTokenPreference = oAuthTokenPreference;
  }

  @PasswordPreference
  public static void injectPassPref(BasePetitionActivity instance, StringPreference passPref) {
    instance.passPref = passPref;
  }

  @UsernamePreference
  public static void injectUserPref(BasePetitionActivity instance, StringPreference userPref) {
    instance.userPref = userPref;
  }

  @LoginTime
  public static void injectLoginTime(BasePetitionActivity instance, StringPreference loginTime) {
    instance.loginTime = loginTime;
  }

  @ScriptId
  public static void injectScriptId(BasePetitionActivity instance, IntPreference scriptId) {
    // scriptId is the only IntPreference among the injected fields; its helper differs from the
    // others only in that type.
    instance.scriptId = scriptId;
  }

  @ScriptName
  public static void injectScriptName(BasePetitionActivity instance, StringPreference scriptName) {
    instance.scriptName = scriptName;
  }
}
