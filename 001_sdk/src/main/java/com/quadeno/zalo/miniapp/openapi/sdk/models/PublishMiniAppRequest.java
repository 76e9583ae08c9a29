/*
 * Carries the app and version ids for publishing; it only stores values and both default to 0 when
 * unset.
 */
package com.quadeno.zalo.miniapp.openapi.sdk.models;

/**
 * Publishes versionId of the mini app.
 */
public class PublishMiniAppRequest {
    private long miniAppId;
    /**
     * A long, so a version id received as a string must be parsed first.
     */
    private long versionId;

    public long getMiniAppId() {
        return miniAppId;
    }

    public void setMiniAppId(long miniAppId) {
        this.miniAppId = miniAppId;
    }

    public long getVersionId() {
        return versionId;
    }

    public void setVersionId(long versionId) {
        this.versionId = versionId;
    }
}
