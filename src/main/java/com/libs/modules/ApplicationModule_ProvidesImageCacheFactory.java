/*
 * Builds an ImageCache by passing a size taken from an Integer provider to
 * ApplicationModule.providesImageCache. A null result is refused before it reaches the graph.
 */
package com.libs.modules;

import com.libs.utils.ImageCache;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings("all")
public final class ApplicationModule_ProvidesImageCacheFactory implements Factory<ImageCache> {
    private final ApplicationModule module;
    private final Provider<Integer> cacheSizeProvider;

    public ApplicationModule_ProvidesImageCacheFactory(ApplicationModule module, Provider<Integer> cacheSizeProvider) {
        this.module = module;
        this.cacheSizeProvider = cacheSizeProvider;
    }

    @Override
    public ImageCache get() {
        // The Integer is unboxed to int as it is passed on, so a null from the provider throws
        // NullPointerException here. A value of 64, for example, reaches the module as
        // providesImageCache(64).
        return providesImageCache(module, cacheSizeProvider.get());
    }

    public static ApplicationModule_ProvidesImageCacheFactory create(ApplicationModule module, Provider<Integer> cacheSizeProvider) {
        return new ApplicationModule_ProvidesImageCacheFactory(module, cacheSizeProvider);
    }

    public static ImageCache providesImageCache(ApplicationModule instance, int cacheSize) {
        // A null from the module fails with NullPointerException and this message.
        return Preconditions.checkNotNull(instance.providesImageCache(cacheSize), "Cannot return null from a non-@Nullable @Provides method");
    }
}
