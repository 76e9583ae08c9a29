/*
 * Bundles a cache with the directory path it lives in and a size limit, so two wrappers can be
 * compared by location rather than by cache object.
 */
package com.quadeno.zalo.zmediaplayer.model;

import android.text.TextUtils;

import com.google.android.exoplayer2.upstream.cache.Cache;

public class CacheWrapper {
    public Cache cache;
    public String cacheLocation;
    public int maxSizeFileCache = Integer.MAX_VALUE;

    public CacheWrapper(Cache cache, String cacheLocation, int maxSizeFileCache) {
        this.cache = cache;
        this.cacheLocation = cacheLocation;
        this.maxSizeFileCache = maxSizeFileCache;
    }

    /**
     * Only the locations are compared. Two wrappers holding different Cache objects for the same
     * path, say "/a", give true. A null other, or one with an empty location, gives false.
     */
    public boolean isSameCache(CacheWrapper other) {
        return other != null && !TextUtils.isEmpty(other.cacheLocation) &&
                this.cacheLocation.equals(other.cacheLocation);
    }
}
