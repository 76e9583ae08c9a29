/*
 * Wraps a list of ApiDomain entries inside a Data object, alongside the error and message
 * inherited from BaseResponse.
 */
package com.quadeno.zalo.miniapp.openapi.sdk.models.apidomain.response;

import com.quadeno.zalo.miniapp.openapi.sdk.models.BaseResponse;
import com.quadeno.zalo.miniapp.openapi.sdk.models.apidomain.ApiDomain;

import java.util.List;

public class ListApiDomainResponse extends BaseResponse {

    /**
     * Package-private, and unlike the create and update responses it has a public setter.
     */
    Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data {

        private List<ApiDomain> apiDomains;

        public List<ApiDomain> getApiDomains() {
            return apiDomains;
        }

        /**
         * Prints just the list, so the outer toString shows data=[...] with no Data{} wrapper; a
         * null list prints as the text null.
         */
        @Override
        public String toString() {
            if (apiDomains == null) {
                return "null";
            } else {
                return apiDomains.toString();
            }
        }
    }

    @Override
    public String toString() {
        return "ListApiDomainResponse{" +
                "error=" + getError() +
                ", message=" + getMessage() +
                ", data=" + data +
                '}';
    }
}
