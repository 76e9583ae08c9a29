/*
 * Top-level player settings that bundle buffer, cache and DRM configs with a login user id, a
 * debug flag and a preload flag. Callers fill a Builder and call build, which copies the Builder
 * fields into a Config that exposes only getters. Unless set, the cache config holds the
 * CacheConfig.Builder defaults, buffer and DRM configs are null, the user id is empty and both
 * flags are false.
 */
package com.quadeno.zalo.zmediaplayer.control;

public class Config {

    private BufferConfig bufferConfig;
    private CacheConfig cacheConfig;
    private DRMConfig drmConfig;

    private String userIdLogin;
    private boolean debugMode;
    private boolean usePreload;

    public BufferConfig getBufferConfig() {
        return bufferConfig;
    }

    public CacheConfig getCacheConfig() {
        return cacheConfig;
    }

    public DRMConfig getDRMConfig() {
        return drmConfig;
    }

    public String getUserIdLogin() {
        return userIdLogin;
    }

    public boolean getDebugMode() {
        return debugMode;
    }

    public boolean isUsePreload() {
        return usePreload;
    }

    private Config() {

    }

    /**
     * Public, so a Config can also be made straight from a Builder; later setter calls on that
     * Builder do not change this Config.
     */
    public Config(Builder builder) {
        bufferConfig = builder.bufferConfig;
        cacheConfig = builder.cacheConfig;
        drmConfig = builder.drmConfig;
        userIdLogin = builder.userIdLogin;
        debugMode = builder.debugMode;
        usePreload = builder.usePreload;
    }

    public static final class Builder {

        DRMConfig drmConfig = null;

        BufferConfig bufferConfig;
        /**
         * Built with each Builder, so a Config has a cache config unless null is passed to
         * cacheConfig.
         */
        CacheConfig cacheConfig = new CacheConfig.Builder().build();

        String userIdLogin = "";

        boolean debugMode = false;

        boolean usePreload = false;

        public Builder bufferConfig(BufferConfig bufferConfig) {
            this.bufferConfig = bufferConfig;
            return this;
        }

        public Builder cacheConfig(CacheConfig cacheConfig) {
            this.cacheConfig = cacheConfig;
            return this;
        }

        public Builder drmConfig(DRMConfig drmConfig) {
            this.drmConfig = drmConfig;
            return this;
        }

        public Builder userIdLogin(String userIdLogin) {
            this.userIdLogin = userIdLogin;
            return this;
        }

        public Builder debugMode(boolean debugMode) {
            this.debugMode = debugMode;
            return this;
        }

        public Builder usePreload(boolean usePreload) {
            this.usePreload = usePreload;
            return this;
        }

        public Config build() {
            return new Config(this);
        }
    }
}
