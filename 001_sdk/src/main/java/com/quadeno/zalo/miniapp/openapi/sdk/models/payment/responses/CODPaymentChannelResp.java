/*
 * Reply model for a COD channel. It has a getter but no setter for notifyUrl, and toString prints
 * that field ahead of the inherited ones.
 */
package com.quadeno.zalo.miniapp.openapi.sdk.models.payment.responses;

import com.quadeno.zalo.miniapp.openapi.sdk.models.PaymentChannel;

/**
 * Cash on delivery channel: notifyUrl on top of the common PaymentChannel fields.
 */
public class CODPaymentChannelResp extends PaymentChannel {

    private String notifyUrl;

    @Override
    public String toString() {
        return "CODPaymentChannel{" +
            "notifyUrl='" + notifyUrl + '\'' +
            ", method=" + method +
            ", status=" + status +
            ", isCustom=" + isCustom +
            ", name='" + name + '\'' +
            ", thumbnail='" + thumbnail + '\'' +
            ", isSandbox=" + isSandbox +
            '}';
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }
}
