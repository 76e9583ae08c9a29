/*
 * Models a response that adds, to BaseResponse's error and message, a Data object describing one
 * API domain by ID, name, last-updated value and status, in the same shape as
 * CreateApiDomainResponse.
 */
package com.quadeno.zalo.miniapp.openapi.sdk.models.apidomain.response;

import com.quadeno.zalo.miniapp.openapi.sdk.models.BaseResponse;

public class UpdateApiDomainResponse extends BaseResponse {
    /**
     * Package-private with no setter; getData returns null until something assigns it.
     */
    Data data;

    public static class Data {
        private int id;
        private String domain;
        private long lastUpdated;
        private String status;

        public String getDomain() {
            return domain;
        }

        public int getId() {
            return id;
        }

        public long getLastUpdated() {
            return lastUpdated;
        }

        public String getStatus() {
            return status;
        }

        /**
         * Quotes the numeric id, so id 7 prints as id='7'.
         */
        @Override
        public String toString() {
            return "Data{" +
                    "id='" + id + '\'' +
                    ", domain='" + domain + '\'' +
                    ", lastUpdated=" + lastUpdated +
                    ", status='" + status + '\'' +
                    '}';
        }
    }

    public Data getData() {
        return data;
    }


    @Override
    public String toString() {
        return "UpdateApiDomainResponse{" +
                "error=" + getError() +
                ", message=" + getMessage() +
                ", data=" + data +
                '}';
    }
}
