/*
 * Provides an IntPreference from ApplicationModule.providesMapZoom. get() resolves
 * SharedPreferences via the provider, and the static method calls the module with them and rejects
 * null.
 */
package com.libs.modules;

import android.content.SharedPreferences;

import com.lanromex.glibs.preferences.IntPreference;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings("all")
public final class ApplicationModule_ProvidesMapZoomFactory implements Factory<IntPreference> {
    private final ApplicationModule module;
    private final Provider<SharedPreferences> prefsProvider;

    public ApplicationModule_ProvidesMapZoomFactory(ApplicationModule module, Provider<SharedPreferences> prefsProvider) {
        this.module = module;
        this.prefsProvider = prefsProvider;
    }

    @Override
    public IntPreference get() {
        // The provider is queried per call, and nothing is stored between calls.
        return providesMapZoom(module, prefsProvider.get());
    }

    /**
     * Same result as calling the constructor; offered as a static entry point.
     */
    public static ApplicationModule_ProvidesMapZoomFactory create(ApplicationModule module, Provider<SharedPreferences> prefsProvider) {
        return new ApplicationModule_ProvidesMapZoomFactory(module, prefsProvider);
    }

    public static IntPreference providesMapZoom(ApplicationModule instance, SharedPreferences prefs) {
        // If the module returns null, NullPointerException with this message is thrown.
        return Preconditions.checkNotNull(instance.providesMapZoom(prefs), "Cannot return null from a non-@Nullable @Provides method");

    }
}
