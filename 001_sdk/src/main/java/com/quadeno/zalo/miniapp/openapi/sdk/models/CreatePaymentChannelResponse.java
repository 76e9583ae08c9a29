/*
 * Holds the reply to creating a payment channel: the envelope plus the created channel in data.
 */
package com.quadeno.zalo.miniapp.openapi.sdk.models;

/**
 * The new channel with the id it was given.
 */
public class CreatePaymentChannelResponse extends BaseResponse {
    /**
     * Typed as the shared PaymentChannel base; null when the reply has no data.
     */
    private PaymentChannel data;

    public PaymentChannel getData() {
        return data;
    }

    @Override
    public String toString() {
        return "CreatePaymentChannelResponse{" +
                "error=" + getError() +
                ", message=" + getMessage() +
                ", data=" + data +
                '}';
    }
}
