/*
 * Gives the dependency graph an IntPreference. get() reads SharedPreferences from its provider and
 * passes them, with the stored module, to the static providesCounterValue. That method calls
 * ApplicationModule and rejects a null result, so the instance path and the static path end in the
 * same module call.
 */
package com.libs.modules;

import android.content.SharedPreferences;

import com.lanromex.glibs.preferences.IntPreference;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings("all")
public final class ApplicationModule_ProvidesCounterValueFactory implements Factory<IntPreference> {
    private final ApplicationModule module;
    private final Provider<SharedPreferences> prefsProvider;

    /**
     * Stores the provider without calling it, so no SharedPreferences are resolved until get()
     * runs.
     */
    public ApplicationModule_ProvidesCounterValueFactory(ApplicationModule module, Provider<SharedPreferences> prefsProvider) {
        this.module = module;
        this.prefsProvider = prefsProvider;
    }

    @Override
    public IntPreference get() {
        // Nothing is cached. Each get() queries the provider again and calls the module method
        // again.
        return providesCounterValue(module, prefsProvider.get());
    }

    public static ApplicationModule_ProvidesCounterValueFactory create(ApplicationModule module, Provider<SharedPreferences> prefsProvider) {
        return new ApplicationModule_ProvidesCounterValueFactory(module, prefsProvider);
    }

    public static IntPreference providesCounterValue(ApplicationModule instance, SharedPreferences prefs) {
        // If the module method returns null, checkNotNull throws NullPointerException with this
        // message.
        return Preconditions.checkNotNull(instance.providesCounterValue(prefs), "Cannot return null from a non-@Nullable @Provides method");

    }
}
