/*
 * Holds one mini app id, a primitive long that reads 0 until set.
 */
package com.quadeno.zalo.miniapp.openapi.sdk.models;

public class ListPaymentChannelRequest {
    private long miniAppId;

    public long getMiniAppId() {
        return miniAppId;
    }

    public void setMiniAppId(long miniAppId) {
        this.miniAppId = miniAppId;
    }
}
