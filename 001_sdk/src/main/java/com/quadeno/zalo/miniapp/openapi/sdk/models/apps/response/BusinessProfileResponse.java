/*
 * Holds the business profile reply: the envelope plus a nested data object with the business type
 * and KYB data.
 */
package com.quadeno.zalo.miniapp.openapi.sdk.models.apps.response;

import com.quadeno.zalo.miniapp.openapi.sdk.models.BaseResponse;

/**
 * The mini app's business type and KYB data.
 */
public class BusinessProfileResponse extends BaseResponse {
    /**
     * Null when the reply has no data.
     */
    private Data data;

    /**
     * Static, so Gson can create it without an outer instance.
     */
    public static class Data {
        /**
         * Kept as plain text rather than the BusinessType enum, so any value the server sends is
         * read.
         */
        private String typeOfBusiness;
        /**
         * A single string; its inner structure is not read here.
         */
        private String kybData;

        public String getTypeOfBusiness() {
            return typeOfBusiness;
        }

        public String getKybData() {
            return kybData;
        }

        @Override
        public String toString() {
            return "Data{" +
                    "typeOfBusiness='" + typeOfBusiness + '\'' +
                    ", kybData='" + kybData + '\'' +
                    '}';
        }
    }

    public Data getData() {
        return data;
    }

    @Override
    public String toString() {
        return "BusinessProfileResponse{" +
                "error=" + getError() +
                ", message=" + getMessage() +
                ", data=" + data +
                '}';
    }
}
