/*
 * Holds the reply to updating a payment channel: the envelope plus the channel's new state in
 * data.
 */
package com.quadeno.zalo.miniapp.openapi.sdk.models;

/**
 * The channel as it stands after the update.
 */
public class UpdatePaymentChannelResponse extends BaseResponse {
    /**
     * Typed as the PaymentChannel base; null when the reply has no data.
     */
    private PaymentChannel data;

    public PaymentChannel getData() {
        return data;
    }

    @Override
    public String toString() {
        return "UpdatePaymentChannelResponse{" +
                "error=" + getError() +
                ", message=" + getMessage() +
                ", data=" + data +
                '}';
    }
}
