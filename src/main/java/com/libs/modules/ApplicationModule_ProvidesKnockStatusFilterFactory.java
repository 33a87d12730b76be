/*
 * Supplies a StringPreference backed by SharedPreferences. get() pulls the preferences from its
 * provider and forwards them, with the module held at construction, to the static
 * providesKnockStatusFilter. That method calls ApplicationModule and stops a null result with an
 * exception.
 */
package com.libs.modules;

import android.content.SharedPreferences;

import com.lanromex.glibs.preferences.StringPreference;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings("all")
public final class ApplicationModule_ProvidesKnockStatusFilterFactory implements Factory<StringPreference> {
    private final ApplicationModule module;
    private final Provider<SharedPreferences> prefsProvider;

    public ApplicationModule_ProvidesKnockStatusFilterFactory(ApplicationModule module, Provider<SharedPreferences> prefsProvider) {
        this.module = module;
        this.prefsProvider = prefsProvider;
    }

    @Override
    public StringPreference get() {
        // The provider is asked again on every call, and the module method runs again each time.
        return providesKnockStatusFilter(module, prefsProvider.get());
    }

    public static ApplicationModule_ProvidesKnockStatusFilterFactory create(ApplicationModule module, Provider<SharedPreferences> prefsProvider) {
        return new ApplicationModule_ProvidesKnockStatusFilterFactory(module, prefsProvider);
    }

    public static StringPreference providesKnockStatusFilter(ApplicationModule instance, SharedPreferences prefs) {
        // Throws NullPointerException with this message when the module returns null.
        return Preconditions.checkNotNull(instance.providesKnockStatusFilter(prefs), "Cannot return null from a non-@Nullable @Provides method");

    }
}
