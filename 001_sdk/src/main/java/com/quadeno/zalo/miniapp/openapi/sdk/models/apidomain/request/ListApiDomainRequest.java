/*
 * Carries one mini app ID as a long, which stays 0 until setMiniAppId is called.
 */
package com.quadeno.zalo.miniapp.openapi.sdk.models.apidomain.request;

public class ListApiDomainRequest {
    private long miniAppId; // ID của Mini App

    public long getMiniAppId() {
        return miniAppId;
    }

    public void setMiniAppId(long miniAppId) {
        this.miniAppId = miniAppId;
    }

}
