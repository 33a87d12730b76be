/*
 * Supplies the subject-info question-HTML StringPreference: get() resolves SharedPreferences and
 * forwards it to the module's provideSubjectInfoQuestionHtml, and the result must be non-null.
 */
package com.libs.modules;

import android.content.SharedPreferences;

import com.lanromex.glibs.preferences.StringPreference;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationModule_ProvideSubjectInfoQuestionHtmlFactory implements Factory<StringPreference> {
  private final ApplicationModule module;

  /**
   * This is a deferred Provider, so SharedPreferences is fetched only when a value is asked for,
   * not when the factory is made.
   */
  private final Provider<SharedPreferences> prefsProvider;

  public ApplicationModule_ProvideSubjectInfoQuestionHtmlFactory(
      ApplicationModule module, Provider<SharedPreferences> prefsProvider) {
    this.module = module;
    this.prefsProvider = prefsProvider;
  }

  @Override
  public StringPreference get() {
    // The factory stores nothing, so every call goes back to the module.
    return provideSubjectInfoQuestionHtml(module, prefsProvider.get());
  }

  public static ApplicationModule_ProvideSubjectInfoQuestionHtmlFactory create(
      ApplicationModule module, Provider<SharedPreferences> prefsProvider) {
    return new ApplicationModule_ProvideSubjectInfoQuestionHtmlFactory(module, prefsProvider);
  }

  public static StringPreference provideSubjectInfoQuestionHtml(
      ApplicationModule instance, SharedPreferences prefs) {
    // A null return is turned into a NullPointerException with the message below instead of being
    // injected.
    return Preconditions.checkNotNull(
        instance.provideSubjectInfoQuestionHtml(prefs),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
