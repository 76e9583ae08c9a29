/*
 * Cache settings built through the nested Builder: whether caching is on, a storage path, total
 * size in bytes, max age and stale windows in seconds, and a per-file size cap. The Builder starts
 * with caching on, 100 * 1024 * 1024 = 104857600 bytes total, 10 MB per file, a 30-day age and a
 * one-day stale window. Each setter returns the Builder for chaining, and build copies its current
 * values into a new CacheConfig.
 */
package com.quadeno.zalo.zmediaplayer.control;

public class CacheConfig {

    /**
     * Equals Integer.MAX_VALUE, so no int file size can exceed it when used as the per-file cap.
     */
    public static final int NO_LIMIT_FILE_CACHE = Integer.MAX_VALUE;

    private boolean cache;
    private String cachePath;
    private int size;
    private int maxAgeSeconds;
    private int maxStaleSeconds;
    private int maxSizePerFileCache;

    public int getMaxStaleSeconds() {
        return maxStaleSeconds;
    }

    public boolean isCache() {
        return cache;
    }

    public String getCachePath() {
        return cachePath;
    }

    public int getSize() {
        return size;
    }

    public int getMaxAgeSeconds() {
        return maxAgeSeconds;
    }

    public int getMaxSizePerFileCache() {
        return maxSizePerFileCache;
    }

    private CacheConfig() {
    }

    /**
     * Package-private, so callers outside the package create instances through Builder.build.
     */
    CacheConfig(Builder builder) {
        cache = builder.cache;
        cachePath = builder.cachePath;
        size = builder.size;
        maxAgeSeconds = builder.maxAgeSeconds;
        maxStaleSeconds = builder.maxStaleSeconds;
        maxSizePerFileCache = builder.maxSizePerFileCache;
    }

    public static final class Builder {

        boolean cache = true;
        /**
         * Has no default and stays null unless cacheLocation is called.
         */
        String cachePath;
        int size = 100 * 1024 * 1024;
        /**
         * 30 * 24 * 60 * 60 = 2592000 seconds.
         */
        int maxAgeSeconds = 30 * 24 * 60 * 60; //1 month
        int maxStaleSeconds = 24 * 60 * 60; //1 day
        int maxSizePerFileCache = 10 * 1024 * 1024; //10MB

        public Builder noCache() {
            this.cache = false;
            return this;
        }

        public Builder cacheLocation(String location) {
            this.cachePath = location;
            return this;
        }

        public Builder size(int sizeByte) {
            this.size = sizeByte;
            return this;
        }

        /**
         * Private, so callers outside this class keep the default age; negative values throw.
         */
        private Builder maxAgeRequest(int maxAge) {
            if (maxAge < 0) {
                throw new IllegalArgumentException("maxAge < 0: " + maxAge);
            }
            this.maxAgeSeconds = maxAge;
            return this;
        }

        private Builder maxStaleRequest(int maxStale) {
            if (maxStale < 0) {
                throw new IllegalArgumentException("maxStale < 0: " + maxStale);
            }
            this.maxStaleSeconds = maxStale;
            return this;
        }

        /**
         * Zero passes; only negative values throw.
         */
        public Builder maxSizePerFileCache(int maxSizePerFileCache) {
            if (maxSizePerFileCache < 0) {
                throw new IllegalArgumentException("maxSizePerFileCache < 0: " + maxSizePerFileCache);
            }
            this.maxSizePerFileCache = maxSizePerFileCache;
            return this;
        }

        public CacheConfig build() {
            return new CacheConfig(this);
        }
    }
}
