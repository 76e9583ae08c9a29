/*
 * Holds the payment channel list reply, where the channels sit one level down inside a data object
 * rather than at the top level.
 */
package com.quadeno.zalo.miniapp.openapi.sdk.models;

import java.util.List;

/**
 * The payment channels, each read into the class its method maps to.
 */
public class ListPaymentChannelResponse extends BaseResponse {
    /**
     * Mirrors the nested JSON shape data.paymentChannels; null when the reply has no data.
     */
    private Data data;

    /**
     * Static, so Gson can create it without an outer instance.
     */
    public static class Data {
        /**
         * Declared as the PaymentChannel base type; its entries print through
         * PaymentChannel.toString, which names each element's runtime class.
         */
        private List<PaymentChannel> paymentChannels;

        public List<PaymentChannel> getPaymentChannels() {
            return paymentChannels;
        }

        public void setPaymentChannels(List<PaymentChannel> paymentChannels) {
            this.paymentChannels = paymentChannels;
        }

        @Override
        public String toString() {
            return "Data{" +
                    "paymentChannels=" + paymentChannels +
                    '}';
        }
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "ListPaymentChannelResponse{" +
                "error=" + getError() +
                ", message=" + getMessage() +
                ", data=" + data +
                '}';
    }
}
