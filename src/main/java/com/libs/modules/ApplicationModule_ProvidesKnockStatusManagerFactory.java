/*
 * Hands out the KnockStatusManager that ApplicationModule.providesKnockStatusManager returns. That
 * method takes no arguments, so the factory holds only the module and no providers.
 */
package com.libs.modules;

import com.lanromex.glibs.managers.KnockStatusManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

@SuppressWarnings("all")
public final class ApplicationModule_ProvidesKnockStatusManagerFactory implements Factory<KnockStatusManager> {
    private final ApplicationModule module;

    public ApplicationModule_ProvidesKnockStatusManagerFactory(ApplicationModule module) {
        this.module = module;
    }

    @Override
    public KnockStatusManager get() {
        // Goes back to the module on each call. Whether the same manager comes back depends on the
        // module method.
        return providesKnockStatusManager(module);
    }

    public static ApplicationModule_ProvidesKnockStatusManagerFactory create(ApplicationModule module) {
        return new ApplicationModule_ProvidesKnockStatusManagerFactory(module);
    }

    public static KnockStatusManager providesKnockStatusManager(ApplicationModule instance) {
        // A null manager from the module ends in NullPointerException carrying this message.
        return Preconditions.checkNotNull(instance.providesKnockStatusManager(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
