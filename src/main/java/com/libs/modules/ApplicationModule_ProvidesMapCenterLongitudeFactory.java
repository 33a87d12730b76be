/*
 * Supplies a DoublePreference obtained from ApplicationModule.providesMapCenterLongitude. get()
 * fetches SharedPreferences from the provider first, and the module's result is checked for null
 * before it is returned.
 */
package com.libs.modules;

import android.content.SharedPreferences;

import com.lanromex.glibs.preferences.DoublePreference;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings("all")
public final class ApplicationModule_ProvidesMapCenterLongitudeFactory implements Factory<DoublePreference> {
    private final ApplicationModule module;
    private final Provider<SharedPreferences> prefsProvider;

    /**
     * Holds the module and provider as given; no lookup happens during construction.
     */
    public ApplicationModule_ProvidesMapCenterLongitudeFactory(ApplicationModule module, Provider<SharedPreferences> prefsProvider) {
        this.module = module;
        this.prefsProvider = prefsProvider;
    }

    @Override
    public DoublePreference get() {
        // Provider and module are both called afresh on each get(), since no value is kept between
        // calls.
        return providesMapCenterLongitude(module, prefsProvider.get());
    }

    public static ApplicationModule_ProvidesMapCenterLongitudeFactory create(ApplicationModule module, Provider<SharedPreferences> prefsProvider) {
        return new ApplicationModule_ProvidesMapCenterLongitudeFactory(module, prefsProvider);
    }

    public static DoublePreference providesMapCenterLongitude(ApplicationModule instance, SharedPreferences prefs) {
        // A null DoublePreference from the module becomes NullPointerException with this message.
        return Preconditions.checkNotNull(instance.providesMapCenterLongitude(prefs), "Cannot return null from a non-@Nullable @Provides method");

    }
}
