/*
 * Supplies the subject-info title-HTML StringPreference: get() reads SharedPreferences from the
 * provider, passes it to the module's provideSubjectInfoTitleHtml and requires a non-null result.
 */
package com.libs.modules;

import android.content.SharedPreferences;

import com.lanromex.glibs.preferences.StringPreference;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationModule_ProvideSubjectInfoTitleHtmlFactory implements Factory<StringPreference> {
  private final ApplicationModule module;

  /**
   * Looked up inside get() rather than in the constructor, so building the factory fetches
   * nothing.
   */
  private final Provider<SharedPreferences> prefsProvider;

  public ApplicationModule_ProvideSubjectInfoTitleHtmlFactory(
      ApplicationModule module, Provider<SharedPreferences> prefsProvider) {
    this.module = module;
    this.prefsProvider = prefsProvider;
  }

  @Override
  public StringPreference get() {
    // The factory keeps no result, so each call asks the module again.
    return provideSubjectInfoTitleHtml(module, prefsProvider.get());
  }

  public static ApplicationModule_ProvideSubjectInfoTitleHtmlFactory create(
      ApplicationModule module, Provider<SharedPreferences> prefsProvider) {
    return new ApplicationModule_ProvideSubjectInfoTitleHtmlFactory(module, prefsProvider);
  }

  public static StringPreference provideSubjectInfoTitleHtml(
      ApplicationModule instance, SharedPreferences prefs) {
    // If the module returns null, this throws a NullPointerException with this message.
    return Preconditions.checkNotNull(
        instance.provideSubjectInfoTitleHtml(prefs),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
