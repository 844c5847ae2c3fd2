package com.torratro.util;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Avatars kept in memory by URL, up to 4 MiB of pixels; the least recently used go first.
 */
public class ImageCache {

    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    public Bitmap getCachedImage(String url) {
        return url == null ? null : cache.get(url);
    }

    public void putToCache(String url, Bitmap bitmap) {
        if (url != null && bitmap != null) {
            cache.put(url, bitmap);
        }
    }
}
