/*
 * Carries one mini app ID as a primitive long, read as 0 when setMiniAppId has not been called.
 */
package com.quadeno.zalo.miniapp.openapi.sdk.models.apps.request;

public class AppInfoRequest {
    private long miniAppId; // ID của Mini App

    public long getMiniAppId() {
        return miniAppId;
    }

    public void setMiniAppId(long miniAppId) {
        this.miniAppId = miniAppId;
    }

}
