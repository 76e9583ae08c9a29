/*
 * Result of submitting owner documents: the inherited error and message, plus a Data wrapper
 * holding the one Document the server sends back. It reuses DocumentsResponse.Document, so callers
 * read review status and files the same way as when listing documents.
 */
package com.quadeno.zalo.miniapp.openapi.sdk.models.documents.response;

import com.quadeno.zalo.miniapp.openapi.sdk.models.BaseResponse;

public class SubmitOwnerDocumentsResponse extends BaseResponse {
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /**
     * Holds a single Document rather than a list, despite the plural field name.
     */
    public static class Data {
        private DocumentsResponse.Document ownerDocumentResults;

        public DocumentsResponse.Document getOwnerDocumentResults() {
            return ownerDocumentResults;
        }

        public void setOwnerDocumentResults(DocumentsResponse.Document ownerDocumentResults) {
            this.ownerDocumentResults = ownerDocumentResults;
        }
    }

    /**
     * Data does not override toString, so the data part prints as a class name and hash rather
     * than the Document's contents.
     */
    @Override
    public String toString() {
        return "SubmitOwnerDocumentsResponse{" +
                "error=" + getError() +
                ", message=" + getMessage() +
                ", data=" + data +
                '}';
    }
}
