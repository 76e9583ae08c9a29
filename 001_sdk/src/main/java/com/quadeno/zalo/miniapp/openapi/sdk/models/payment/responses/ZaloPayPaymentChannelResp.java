/*
 * Carries one payment channel's merchant app id and two keys, key1 and key2, on top of the common
 * fields inherited from PaymentChannel. The setters fill it, the getters read it back, and
 * toString lists the three together with the inherited fields.
 */
package com.quadeno.zalo.miniapp.openapi.sdk.models.payment.responses;

import com.quadeno.zalo.miniapp.openapi.sdk.models.PaymentChannel;

public class ZaloPayPaymentChannelResp extends PaymentChannel {

    private String merchantAppId;
    private String key1;
    private String key2;

    /**
     * The label differs from the class name, and a null field prints as the word null.
     */
    @Override
    public String toString() {
        return "ZaloPayPayment{" +
            "merchantAppId='" + merchantAppId + '\'' +
            ", key1='" + key1 + '\'' +
            ", key2='" + key2 + '\'' +
            ", method=" + method +
            ", status=" + status +
            ", isCustom=" + isCustom +
            ", name='" + name + '\'' +
            ", thumbnail='" + thumbnail + '\'' +
            ", isSandbox=" + isSandbox +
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
