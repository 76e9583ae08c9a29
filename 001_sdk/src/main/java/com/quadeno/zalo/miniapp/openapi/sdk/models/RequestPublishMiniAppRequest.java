/*
 * Carries the app id, the version to be reviewed and a note for the reviewer; it only stores
 * values.
 */
package com.quadeno.zalo.miniapp.openapi.sdk.models;

/**
 * Asks for a review of versionId before it is published.
 */
public class RequestPublishMiniAppRequest {
    private long miniAppId;
    /**
     * Example sets this from the deploy reply's version id, parsed from its string form.
     */
    private long versionId;
    /**
     * Free text sent with the request; Example passes a short review note.
     */
    private String description;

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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
