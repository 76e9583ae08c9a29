/*
 * Holds the reply to a payment setting update: the error and message inherited from BaseResponse,
 * plus a nested Data wrapper around the resulting PaymentSetting.
 */
package com.quadeno.zalo.miniapp.openapi.sdk.models;

public class UpdatePaymentSettingResponse extends BaseResponse {
    /**
     * Null when no data was set; toString then prints data=null.
     */
    private Data data;

    public static class Data {
        private PaymentSetting paymentSetting;

        @Override
        public String toString() {
            return "Data{" +
                    "paymentSetting=" + paymentSetting +
                    '}';
        }

        public PaymentSetting getPaymentSetting() {
            return paymentSetting;
        }

        public void setPaymentSetting(PaymentSetting paymentSetting) {
            this.paymentSetting = paymentSetting;
        }
    }

    /**
     * Combines the inherited error and message with the nested Data's own toString.
     */
    @Override
    public String toString() {
        return "UpdatePaymentSettingResponse{" +
                "error=" + getError() +
                ", message=" + getMessage() +
                ", data=" + data +
                '}';
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }
}
