/*
 * Supplies an LruCache keyed by String with StringValue entries. The size comes from an Integer
 * provider and is passed to ApplicationModule.providesLruCache, and a null cache is refused.
 */
package com.libs.modules;

import android.util.LruCache;

import com.lanromex.petition.utils.StringValue;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings("all")
public final class ApplicationModule_ProvidesLruCacheFactory implements Factory<LruCache<String, StringValue>> {
    private final ApplicationModule module;
    private final Provider<Integer> cacheSizeProvider;

    public ApplicationModule_ProvidesLruCacheFactory(ApplicationModule module, Provider<Integer> cacheSizeProvider) {
        this.module = module;
        this.cacheSizeProvider = cacheSizeProvider;
    }

    @Override
    public LruCache<String, StringValue> get() {
        // The provider's Integer is unboxed to int for the call, so a null Integer throws
        // NullPointerException here. A provided 100 becomes providesLruCache(100).
        return providesLruCache(module, cacheSizeProvider.get());
    }

    /**
     * Equivalent to calling the constructor with the same two arguments.
     */
    public static ApplicationModule_ProvidesLruCacheFactory create(ApplicationModule module, Provider<Integer> cacheSizeProvider) {
        return new ApplicationModule_ProvidesLruCacheFactory(module, cacheSizeProvider);
    }

    public static LruCache<String, StringValue> providesLruCache(ApplicationModule instance, int cacheSize) {
        // Null from the module turns into NullPointerException with this message.
        return Preconditions.checkNotNull(instance.providesLruCache(cacheSize), "Cannot return null from a non-@Nullable @Provides method");

    }
}
