/*
 * Provides a BooleanPreference from ApplicationModule.providetAV. get() obtains SharedPreferences
 * from its provider and passes them through the static providetAV, which calls the module and
 * rejects null.
 */
package com.libs.modules;

import android.content.SharedPreferences;

import com.lanromex.glibs.preferences.BooleanPreference;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings("all")
public final class ApplicationModule_ProvidetAVFactory implements Factory<BooleanPreference> {
    private final ApplicationModule module;
    private final Provider<SharedPreferences> prefsProvider;

    /**
     * Only keeps references; SharedPreferences are requested inside get().
     */
    public ApplicationModule_ProvidetAVFactory(ApplicationModule module, Provider<SharedPreferences> prefsProvider) {
        this.module = module;
        this.prefsProvider = prefsProvider;
    }

    @Override
    public BooleanPreference get() {
        // No result is kept, so every get() calls the provider and module again.
        return providetAV(module, prefsProvider.get());
    }

    public static ApplicationModule_ProvidetAVFactory create(ApplicationModule module, Provider<SharedPreferences> prefsProvider) {
        return new ApplicationModule_ProvidetAVFactory(module, prefsProvider);
    }

    public static BooleanPreference providetAV(ApplicationModule instance, SharedPreferences prefs) {
        // If the module returns null, checkNotNull throws NullPointerException with this message.
        return Preconditions.checkNotNull(instance.providetAV(prefs), "Cannot return null from a non-@Nullable @Provides method");

    }
}
