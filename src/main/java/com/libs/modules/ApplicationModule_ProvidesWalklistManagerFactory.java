/*
 * Returns the WalklistManager that ApplicationModule.providesWalklistManager creates. That method
 * needs no inputs, so the only state kept is the module reference.
 */
package com.libs.modules;

import com.lanromex.glibs.managers.WalklistManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

@SuppressWarnings("all")
public final class ApplicationModule_ProvidesWalklistManagerFactory implements Factory<WalklistManager> {
    private final ApplicationModule module;

    public ApplicationModule_ProvidesWalklistManagerFactory(ApplicationModule module) {
        this.module = module;
    }

    @Override
    public WalklistManager get() {
        // Delegates to the module on every call; this class keeps no instance of its own.
        return providesWalklistManager(module);
    }

    public static ApplicationModule_ProvidesWalklistManagerFactory create(ApplicationModule module) {
        return new ApplicationModule_ProvidesWalklistManagerFactory(module);
    }

    public static WalklistManager providesWalklistManager(ApplicationModule instance) {
        // A null manager from the module fails here with NullPointerException and this message.
        return Preconditions.checkNotNull(instance.providesWalklistManager(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
