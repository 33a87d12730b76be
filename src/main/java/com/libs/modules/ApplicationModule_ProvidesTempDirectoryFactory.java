/*
 * Produces a StringPreference via ApplicationModule.providesTempDirectory. get() feeds it
 * SharedPreferences obtained from a provider, and the static method refuses a null return.
 */
package com.libs.modules;

import android.content.SharedPreferences;

import com.lanromex.glibs.preferences.StringPreference;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings("all")
public final class ApplicationModule_ProvidesTempDirectoryFactory implements Factory<StringPreference> {
    private final ApplicationModule module;
    private final Provider<SharedPreferences> prefsProvider;

    /**
     * Nothing is resolved here; the provider is first called from get().
     */
    public ApplicationModule_ProvidesTempDirectoryFactory(ApplicationModule module, Provider<SharedPreferences> prefsProvider) {
        this.module = module;
        this.prefsProvider = prefsProvider;
    }

    @Override
    public StringPreference get() {
        // Each invocation asks the provider and the module again, with no stored result.
        return providesTempDirectory(module, prefsProvider.get());
    }

    public static ApplicationModule_ProvidesTempDirectoryFactory create(ApplicationModule module, Provider<SharedPreferences> prefsProvider) {
        return new ApplicationModule_ProvidesTempDirectoryFactory(module, prefsProvider);
    }

    /**
     * Usable without a factory instance when the caller already has the module and preferences.
     */
    public static StringPreference providesTempDirectory(ApplicationModule instance, SharedPreferences prefs) {
        // Null from the module causes NullPointerException with this message.
        return Preconditions.checkNotNull(instance.providesTempDirectory(prefs), "Cannot return null from a non-@Nullable @Provides method");

    }
}
