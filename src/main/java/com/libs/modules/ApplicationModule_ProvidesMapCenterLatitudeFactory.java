/*
 * Gives the graph a DoublePreference built from SharedPreferences. get() takes the preferences
 * from its provider, and the static providesMapCenterLatitude passes them to ApplicationModule and
 * checks the result is not null.
 */
package com.libs.modules;

import android.content.SharedPreferences;

import com.lanromex.glibs.preferences.DoublePreference;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings("all")
public final class ApplicationModule_ProvidesMapCenterLatitudeFactory implements Factory<DoublePreference> {
    private final ApplicationModule module;
    private final Provider<SharedPreferences> prefsProvider;

    /**
     * Only stores references; the SharedPreferences provider is first used inside get().
     */
    public ApplicationModule_ProvidesMapCenterLatitudeFactory(ApplicationModule module, Provider<SharedPreferences> prefsProvider) {
        this.module = module;
        this.prefsProvider = prefsProvider;
    }

    @Override
    public DoublePreference get() {
        // Runs on every request with no caching, so the module method executes again each time.
        return providesMapCenterLatitude(module, prefsProvider.get());
    }

    public static ApplicationModule_ProvidesMapCenterLatitudeFactory create(ApplicationModule module, Provider<SharedPreferences> prefsProvider) {
        return new ApplicationModule_ProvidesMapCenterLatitudeFactory(module, prefsProvider);
    }

    /**
     * Static so a caller holding the module and resolved preferences can get the value without a
     * factory instance.
     */
    public static DoublePreference providesMapCenterLatitude(ApplicationModule instance, SharedPreferences prefs) {
        // Throws NullPointerException with this message if the module returns null.
        return Preconditions.checkNotNull(instance.providesMapCenterLatitude(prefs), "Cannot return null from a non-@Nullable @Provides method");

    }
}
