package com.quadeno.zalo.zmediaplayer.upstream;

/**
 * Listens for the amount of bytes read from the cache.
 * Allows tracking of cache effectiveness.
 */
public interface PreloadReadListener {
    /**
     * Called with the bytes read from the cache. This is the savings, in terms of bytes, that didn't have to be
     * loaded from the upstream.
     *
     * @param cachedBytesRead The amount of bytes read from the cache.
     */
    void onCachedBytesRead(long cachedBytesRead);
}
