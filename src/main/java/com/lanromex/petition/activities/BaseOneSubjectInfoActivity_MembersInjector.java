/*
 * Fills the twelve injected fields of a BaseOneSubjectInfoActivity for Dagger, from twelve
 * providers given at construction. injectMembers calls get on each provider and first sets the
 * nine fields declared on the base petition activity, through
 * BasePetitionActivity_MembersInjector. It then sets the three subject-info preferences through
 * this class's own static setters. The activity itself comes from Android, so fields are filled on
 * an existing instance rather than passed to a constructor.
 */
package com.lanromex.petition.activities;

import com.lanromex.glibs.preferences.BooleanPreference;
import com.lanromex.glibs.preferences.IntPreference;
import com.lanromex.glibs.preferences.StringPreference;
import com.lanromex.glibs.qualifiers.SubjectInfoPortrait;
import com.lanromex.glibs.qualifiers.SubjectInfoQuestionHtmlPreference;
import com.lanromex.glibs.qualifiers.SubjectInfoTitleHtmlPreference;
import com.lanromex.petition.api.LanromexApiInterface;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Implementing MembersInjector lets the component inject an activity it did not create.
 */
public final class BaseOneSubjectInfoActivity_MembersInjector implements MembersInjector<BaseOneSubjectInfoActivity> {
  /**
   * Each provider is kept unresolved, and get is called on it at every injection. Whether
   * instances are shared therefore depends on how each provider was bound.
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

  private final Provider<BooleanPreference> subjectInfoPortraitPreferenceProvider;

  private final Provider<StringPreference> subjectInfoTitleHtmlPreferenceProvider;

  private final Provider<StringPreference> subjectInfoQuestionHtmlPreferenceProvider;

  /**
   * Only stores the providers. The parameter order must match create and the order of the fields.
   */
  public BaseOneSubjectInfoActivity_MembersInjector(
      Provider<LanromexApiInterface> lanromexApiServiceProvider,
      Provider<StringPreference> oAuthTokenPrefProvider,
      Provider<StringPreference> authenticationHeaderPreferenceProvider,
      Provider<StringPreference> oAuthTokenPreferenceProvider,
      Provider<StringPreference> passPrefProvider,
      Provider<StringPreference> userPrefProvider,
      Provider<StringPreference> loginTimeProvider,
      Provider<IntPreference> scriptIdProvider,
      Provider<StringPreference> scriptNameProvider,
      Provider<BooleanPreference> subjectInfoPortraitPreferenceProvider,
      Provider<StringPreference> subjectInfoTitleHtmlPreferenceProvider,
      Provider<StringPreference> subjectInfoQuestionHtmlPreferenceProvider) {
    this.lanromexApiServiceProvider = lanromexApiServiceProvider;
    this.oAuthTokenPrefProvider = oAuthTokenPrefProvider;
    this.authenticationHeaderPreferenceProvider = authenticationHeaderPreferenceProvider;
    this.oAuthTokenPreferenceProvider = oAuthTokenPreferenceProvider;
    this.passPrefProvider = passPrefProvider;
    this.userPrefProvider = userPrefProvider;
    this.loginTimeProvider = loginTimeProvider;
    this.scriptIdProvider = scriptIdProvider;
    this.scriptNameProvider = scriptNameProvider;
    this.subjectInfoPortraitPreferenceProvider = subjectInfoPortraitPreferenceProvider;
    this.subjectInfoTitleHtmlPreferenceProvider = subjectInfoTitleHtmlPreferenceProvider;
    this.subjectInfoQuestionHtmlPreferenceProvider = subjectInfoQuestionHtmlPreferenceProvider;
  }

  /**
   * Static factory with the same parameter order as the constructor. Most parameters are
   * StringPreference providers, so swapping two of them would still compile and put each value
   * into the wrong field.
   */
  public static MembersInjector<BaseOneSubjectInfoActivity> create(
      Provider<LanromexApiInterface> lanromexApiServiceProvider,
      Provider<StringPreference> oAuthTokenPrefProvider,
      Provider<StringPreference> authenticationHeaderPreferenceProvider,
      Provider<StringPreference> oAuthTokenPreferenceProvider,
      Provider<StringPreference> passPrefProvider,
      Provider<StringPreference> userPrefProvider,
      Provider<StringPreference> loginTimeProvider,
      Provider<IntPreference> scriptIdProvider,
      Provider<StringPreference> scriptNameProvider,
      Provider<BooleanPreference> subjectInfoPortraitPreferenceProvider,
      Provider<StringPreference> subjectInfoTitleHtmlPreferenceProvider,
      Provider<StringPreference> subjectInfoQuestionHtmlPreferenceProvider) {
    return new BaseOneSubjectInfoActivity_MembersInjector(
        lanromexApiServiceProvider,
        oAuthTokenPrefProvider,
        authenticationHeaderPreferenceProvider,
        oAuthTokenPreferenceProvider,
        passPrefProvider,
        userPrefProvider,
        loginTimeProvider,
        scriptIdProvider,
        scriptNameProvider,
        subjectInfoPortraitPreferenceProvider,
        subjectInfoTitleHtmlPreferenceProvider,
        subjectInfoQuestionHtmlPreferenceProvider);
  }

  @Override
  public void injectMembers(BaseOneSubjectInfoActivity instance) {
    BasePetitionActivity_MembersInjector.injectLanromexApiService(
        instance, lanromexApiServiceProvider.get());
    BasePetitionActivity_MembersInjector.injectOAuthTokenPref(
        instance, oAuthTokenPrefProvider.get());
    BasePetitionActivity_MembersInjector.injectAuthenticationHeaderPreference(
        instance, authenticationHeaderPreferenceProvider.get());
    BasePetitionActivity_MembersInjector.injectOAuthTokenPreference(
        instance, oAuthTokenPreferenceProvider.get());
    BasePetitionActivity_MembersInjector.injectPassPref(instance, passPrefProvider.get());
    BasePetitionActivity_MembersInjector.injectUserPref(instance, userPrefProvider.get());
    BasePetitionActivity_MembersInjector.injectLoginTime(instance, loginTimeProvider.get());
    BasePetitionActivity_MembersInjector.injectScriptId(instance, scriptIdProvider.get());
    BasePetitionActivity_MembersInjector.injectScriptName(instance, scriptNameProvider.get());
    injectSubjectInfoPortraitPreference(instance, subjectInfoPortraitPreferenceProvider.get());
    injectSubjectInfoTitleHtmlPreference(instance, subjectInfoTitleHtmlPreferenceProvider.get());
    injectSubjectInfoQuestionHtmlPreference(
        instance, subjectInfoQuestionHtmlPreferenceProvider.get());
  }

  /**
   * These setters assign the activity's package-private fields directly. They work only while
   * those fields stay non-private and this class stays in the same package. The qualifier on each
   * setter matches the qualifier on the field it fills.
   */
  @SubjectInfoPortrait
  public static void injectSubjectInfoPortraitPreference(BaseOneSubjectInfoActivity instance,
      BooleanPreference subjectInfoPortraitPreference) {
    instance.subjectInfoPortraitPreference = subjectInfoPortraitPreference;
  }

  @SubjectInfoTitleHtmlPreference
  public static void injectSubjectInfoTitleHtmlPreference(BaseOneSubjectInfoActivity instance,
      StringPreference subjectInfoTitleHtmlPreference) {
    instance.subjectInfoTitleHtmlPreference = subjectInfoTitleHtmlPreference;
  }

  @SubjectInfoQuestionHtmlPreference
  public static void injectSubjectInfoQuestionHtmlPreference(BaseOneSubjectInfoActivity instance,
      StringPreference subjectInfoQuestionHtmlPreference) {
    instance.subjectInfoQuestionHtmlPreference = subjectInfoQuestionHtmlPreference;
  }
}
