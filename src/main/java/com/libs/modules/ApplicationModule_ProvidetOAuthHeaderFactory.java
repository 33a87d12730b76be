/*
 * Yields a StringPreference from ApplicationModule.providetOAuthHeader. get() resolves
 * SharedPreferences via its provider, and the static method passes them to the module and blocks a
 * null return.
 */
package com.libs.modules;

import android.content.SharedPreferences;

import com.lanromex.glibs.preferences.StringPreference;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings("all")
public final class ApplicationModule_ProvidetOAuthHeaderFactory implements Factory<StringPreference> {
    private final ApplicationModule module;
    private final Provider<SharedPreferences> prefsProvider;

    /**
     * Stores the module and provider untouched until get() is called.
     */
    public ApplicationModule_ProvidetOAuthHeaderFactory(ApplicationModule module, Provider<SharedPreferences> prefsProvider) {
        this.module = module;
        this.prefsProvider = prefsProvider;
    }

    @Override
    public StringPreference get() {
        // Each request fetches SharedPreferences again and re-runs the module method.
        return providetOAuthHeader(module, prefsProvider.get());
    }

    public static ApplicationModule_ProvidetOAuthHeaderFactory create(ApplicationModule module, Provider<SharedPreferences> prefsProvider) {
        return new ApplicationModule_ProvidetOAuthHeaderFactory(module, prefsProvider);
    }

    /**
     * Callable statically by code that already has the module and resolved preferences.
     */
    public static StringPreference providetOAuthHeader(ApplicationModule instance, SharedPreferences prefs) {
        // A null from the module raises NullPointerException with this message.
        return Preconditions.checkNotNull(instance.providetOAuthHeader(prefs), "Cannot return null from a non-@Nullable @Provides method");

    }
}
