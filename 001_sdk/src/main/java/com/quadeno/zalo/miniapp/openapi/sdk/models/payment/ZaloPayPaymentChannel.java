/*
 * Settings for a ZaloPay channel: a merchant app id and two keys, plus the shared channel fields.
 * Without its own constructor, method starts as null. getKey1 and getKey2 return the real keys,
 * since only toString hides them.
 */
package com.quadeno.zalo.miniapp.openapi.sdk.models.payment;

public class ZaloPayPaymentChannel extends PaymentChannelRequest {
    private String merchantAppId;
    private String key1;
    private String key2;

    /**
     * The printed label is ZaloPayPayment, not the full class name.
     */
    @Override
    public String toString() {
        // the merchant keys are masked so they never reach logs
        return "ZaloPayPayment{" +
                "merchantAppId='" + merchantAppId + '\'' +
                ", key1='***'" +
                ", key2='***'" +
                ", method=" + method +
                ", redirectPath='" + redirectPath + '\'' +
                ", status=" + status +
                ", miniAppId=" + miniAppId +
                ", channelId=" + channelId +
                '}';
    }

    public String getMerchantAppId() {
        return merchantAppId;
    }

    public void setMerchantAppId(String merchantAppId) {
        this.merchantAppId = merchantAppId;
    }

    public String getKey1() {
        return key1;
    }

    public void setKey1(String key1) {
        this.key1 = key1;
    }

    public String getKey2() {
        return key2;
    }

    public void setKey2(String key2) {
        this.key2 = key2;
    }


}
