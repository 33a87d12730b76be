package com.libs.utils;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Memory cache of downloaded images keyed by URL. The size given to the constructor is in bytes:
 * each entry counts as its bitmap's byte size, so the least recently used images are dropped once
 * their total passes it.
 */
public class ImageCache extends LruCache<String, Bitmap> {

    public ImageCache(int cacheSize) {
        super(cacheSize);
    }

    @Override
    protected int sizeOf(String key, Bitmap bitmap) {
        // Measured in bytes so the limit bounds memory use rather than the number of images.
        return bitmap.getByteCount();
    }
}
