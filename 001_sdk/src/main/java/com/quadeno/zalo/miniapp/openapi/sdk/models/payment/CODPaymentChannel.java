/*
 * Cash-on-delivery channel settings: the shared channel fields plus a notify URL. With no
 * constructor of its own, the implicit default one leaves method null until setMethod is called,
 * unlike CustomPaymentChannel.
 */
package com.quadeno.zalo.miniapp.openapi.sdk.models.payment;

public class CODPaymentChannel extends PaymentChannelRequest {
    private String notifyUrl;

    /**
     * Reads the protected base fields directly instead of calling super.toString, so a field added
     * to PaymentChannelRequest must also be added here.
     */
    @Override
    public String toString() {
        return "CODPaymentChannel{" +
                "notifyUrl='" + notifyUrl + '\'' +
                ", method=" + method +
                ", redirectPath='" + redirectPath + '\'' +
                ", status=" + status +
                ", miniAppId=" + miniAppId +
                ", channelId=" + channelId +
                '}';
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }
}
