/*
 * Holds one mini app id, a primitive long that reads 0 until set, and prints it in toString.
 */
package com.quadeno.zalo.miniapp.openapi.sdk.models;

public class PaymentSettingRequest {
    private long miniAppId;

    @Override
    public String toString() {
        return "PaymentSettingRequest{" +
                "miniAppId=" + miniAppId +
                '}';
    }

    public long getMiniAppId() {
        return miniAppId;
    }

    public void setMiniAppId(long miniAppId) {
        this.miniAppId = miniAppId;
    }
}
