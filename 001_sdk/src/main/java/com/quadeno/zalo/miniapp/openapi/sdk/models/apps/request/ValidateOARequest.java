/*
 * Carries the app, official account and user ids for an official account check; it only stores
 * values.
 */
package com.quadeno.zalo.miniapp.openapi.sdk.models.apps.request;

/**
 * Checks that the official account oaId can be linked to the mini app by userId.
 */
public class ValidateOARequest {
    private long miniAppId;
    /**
     * Both ids are longs; userId alone is text.
     */
    private long oaId;
    private String userId;

    public long getMiniAppId() {
        return miniAppId;
    }

    public void setMiniAppId(long miniAppId) {
        this.miniAppId = miniAppId;
    }

    public long getOaId() {
        return oaId;
    }

    public void setOaId(long oaId) {
        this.oaId = oaId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
