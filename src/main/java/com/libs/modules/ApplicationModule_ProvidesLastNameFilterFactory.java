/*
 * Produces a StringPreference from SharedPreferences for the dependency graph. get() resolves the
 * preferences through its provider, then providesLastNameFilter calls ApplicationModule with them
 * and rejects null.
 */
package com.libs.modules;

import android.content.SharedPreferences;

import com.lanromex.glibs.preferences.StringPreference;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings("all")
public final class ApplicationModule_ProvidesLastNameFilterFactory implements Factory<StringPreference> {
    private final ApplicationModule module;
    private final Provider<SharedPreferences> prefsProvider;

    /**
     * Keeps both references without touching the provider, so creating the factory reads no
     * preferences.
     */
    public ApplicationModule_ProvidesLastNameFilterFactory(ApplicationModule module, Provider<SharedPreferences> prefsProvider) {
        this.module = module;
        this.prefsProvider = prefsProvider;
    }

    @Override
    public StringPreference get() {
        // Each call resolves SharedPreferences again and asks the module for a fresh result.
        return providesLastNameFilter(module, prefsProvider.get());
    }

    public static ApplicationModule_ProvidesLastNameFilterFactory create(ApplicationModule module, Provider<SharedPreferences> prefsProvider) {
        return new ApplicationModule_ProvidesLastNameFilterFactory(module, prefsProvider);
    }

    public static StringPreference providesLastNameFilter(ApplicationModule instance, SharedPreferences prefs) {
        // checkNotNull throws NullPointerException with this message if the module yields null.
        return Preconditions.checkNotNull(instance.providesLastNameFilter(prefs), "Cannot return null from a non-@Nullable @Provides method");

    }
}
