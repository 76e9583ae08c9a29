/*
 * Carries the id of one mini app as a primitive long, with a toString that prints it.
 */
package com.quadeno.zalo.miniapp.openapi.sdk.models;

public class CancelRequestPublishMiniAppRequest {
    /**
     * Defaults to 0 when never set.
     */
    private long miniAppId;

    public long getMiniAppId() {
        return miniAppId;
    }

    public void setMiniAppId(long miniAppId) {
        this.miniAppId = miniAppId;
    }

    @Override
    public String toString() {
        return "CancelRequestPublishMiniAppRequest{" +
                "miniAppId=" + miniAppId +
                '}';
    }
}
