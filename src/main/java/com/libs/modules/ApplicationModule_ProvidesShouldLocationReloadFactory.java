/*
 * Yields a BooleanPreference for the graph. get() pulls SharedPreferences from its provider and
 * passes them, with the module, to the static providesShouldLocationReload, which calls
 * ApplicationModule and fails on a null result.
 */
package com.libs.modules;

import android.content.SharedPreferences;

import com.lanromex.glibs.preferences.BooleanPreference;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings("all")
public final class ApplicationModule_ProvidesShouldLocationReloadFactory implements Factory<BooleanPreference> {
    private final ApplicationModule module;
    private final Provider<SharedPreferences> prefsProvider;

    /**
     * Captures references only; SharedPreferences are not requested until get().
     */
    public ApplicationModule_ProvidesShouldLocationReloadFactory(ApplicationModule module, Provider<SharedPreferences> prefsProvider) {
        this.module = module;
        this.prefsProvider = prefsProvider;
    }

    @Override
    public BooleanPreference get() {
        // Every call re-reads the provider and re-invokes the module method, so any caching
        // belongs to the module.
        return providesShouldLocationReload(module, prefsProvider.get());
    }

    public static ApplicationModule_ProvidesShouldLocationReloadFactory create(ApplicationModule module, Provider<SharedPreferences> prefsProvider) {
        return new ApplicationModule_ProvidesShouldLocationReloadFactory(module, prefsProvider);
    }

    public static BooleanPreference providesShouldLocationReload(ApplicationModule instance, SharedPreferences prefs) {
        // checkNotNull raises NullPointerException with this message when the module gives null.
        return Preconditions.checkNotNull(instance.providesShouldLocationReload(prefs), "Cannot return null from a non-@Nullable @Provides method");

    }
}
