/*
 * Same shape as AppInfoRequest: a single long mini app ID, 0 until set.
 */
package com.quadeno.zalo.miniapp.openapi.sdk.models.apps.request;

public class BusinessProfileRequest {

    private long miniAppId; // ID của Mini App

    public long getMiniAppId() {
        return miniAppId;
    }

    public void setMiniAppId(long miniAppId) {
        this.miniAppId = miniAppId;
    }

}
