/*
 * Nests a Data holder around one PaymentSetting and attaches it to the inherited error and
 * message.
 */
package com.quadeno.zalo.miniapp.openapi.sdk.models;

public class PaymentSettingResponse extends BaseResponse {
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

    @Override
    public String toString() {
        // Unlike the guarded toString of the list responses, data is printed unconditionally and
        // appears as null when unset.
        return "PaymentSettingResponse{" +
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

    /**
     * Declared after its accessors, which makes no difference in Java.
     */
    private Data data;
}
