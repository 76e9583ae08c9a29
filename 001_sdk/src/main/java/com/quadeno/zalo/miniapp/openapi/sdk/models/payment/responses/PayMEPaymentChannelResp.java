/*
 * Carries one payment channel's merchant id, API client value and secret key on top of the common
 * channel fields inherited from PaymentChannel. Callers fill it through the setters and read it
 * back through the getters, and toString reports the three fields together with the inherited
 * ones.
 */
package com.quadeno.zalo.miniapp.openapi.sdk.models.payment.responses;

import com.quadeno.zalo.miniapp.openapi.sdk.models.PaymentChannel;

public class PayMEPaymentChannelResp extends PaymentChannel {

    /**
     * All three stay null until their setters run.
     */
    private String merchantId;
    private String xApiClient;
    private String secretKey;

    /**
     * Prints the six inherited fields after the three own ones, and any null field prints as the
     * word null.
     */
    @Override
    public String toString() {
        return "PaymePaymentChannel{" +
            "merchantId='" + merchantId + '\'' +
            ", xApiClient='" + xApiClient + '\'' +
            ", secretKey='" + secretKey + '\'' +
            ", method=" + method +
            ", status=" + status +
            ", isCustom=" + isCustom +
            ", name='" + name + '\'' +
            ", thumbnail='" + thumbnail + '\'' +
            ", isSandbox=" + isSandbox +
            '}';
    }

    public String getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public String getxApiClient() {
        return xApiClient;
    }

    public void setxApiClient(String xApiClient) {
        this.xApiClient = xApiClient;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }
}
