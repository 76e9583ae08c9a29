/*
 * Holds settings for a PayME channel: a merchant id, an API client value and a secret key, plus
 * the shared channel fields. Without its own constructor, method starts as null and must be set
 * through setMethod. The masking in toString does not affect getSecretKey, which returns the
 * stored value unchanged.
 */
package com.quadeno.zalo.miniapp.openapi.sdk.models.payment;

public class PayMEPaymentChannel extends PaymentChannelRequest{
    private String merchantId;
    /**
     * The accessors are named getxApiClient and setxApiClient, with a lowercase x, after this
     * field.
     */
    private String xApiClient;
    private String secretKey;

    /**
     * The label printed is PaymePaymentChannel, which differs in case from the class name.
     */
    @Override
    public String toString() {
        // the secret key is masked so it never reaches logs
        return "PaymePaymentChannel{" +
                "merchantId='" + merchantId + '\'' +
                ", xApiClient='" + xApiClient + '\'' +
                ", secretKey='***'" +
                ", method=" + method +
                ", redirectPath='" + redirectPath + '\'' +
                ", status=" + status +
                ", miniAppId=" + miniAppId +
                ", channelId=" + channelId +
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
