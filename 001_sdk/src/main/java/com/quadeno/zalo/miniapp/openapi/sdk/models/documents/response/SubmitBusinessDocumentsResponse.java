/*
 * Reply model for submitBusinessDocuments. It carries BaseResponse's error and message, plus a
 * data object wrapping the submitted request as a DocumentsResponse.Document. It has getters only,
 * so callers read it but do not build it.
 */
package com.quadeno.zalo.miniapp.openapi.sdk.models.documents.response;

import com.quadeno.zalo.miniapp.openapi.sdk.models.BaseResponse;

/**
 * The business document request that was made.
 */
public class SubmitBusinessDocumentsResponse extends BaseResponse {
    private Data data;

    public static class Data {
        /**
         * Holds a single Document, not a list.
         */
        private DocumentsResponse.Document businessDocumentResults;

        public DocumentsResponse.Document getBusinessDocumentResults() {
            return businessDocumentResults;
        }

        @Override
        public String toString() {
            return "Data{" +
                    "businessDocumentResults=" + businessDocumentResults +
                    '}';
        }
    }

    public Data getData() {
        return data;
    }

    /**
     * Prints error and message through the BaseResponse getters, so a logged failure shows them
     * even when data is null.
     */
    @Override
    public String toString() {
        return "SubmitBusinessDocumentsResponse{" +
                "error=" + getError() +
                ", message=" + getMessage() +
                ", data=" + data +
                '}';
    }
}
