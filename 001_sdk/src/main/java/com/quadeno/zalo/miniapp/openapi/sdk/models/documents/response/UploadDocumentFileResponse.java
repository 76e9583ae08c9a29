/*
 * Reply model for uploadDocumentFile. It carries BaseResponse's error and message, plus the fileId
 * and fileName the server assigned. DocumentsTest copies both into a BusinessDocument, and
 * getDocuments later reports the same fileName.
 */
package com.quadeno.zalo.miniapp.openapi.sdk.models.documents.response;

import com.quadeno.zalo.miniapp.openapi.sdk.models.BaseResponse;

/**
 * The uploaded file; its fileId names it in submitBusinessDocuments.
 */
public class UploadDocumentFileResponse extends BaseResponse {
    private Data data;

    public static class Data {
        private String fileId;
        private String fileName;

        public String getFileId() {
            return fileId;
        }

        public String getFileName() {
            return fileName;
        }

        @Override
        public String toString() {
            // The quotes wrap the values as they are, so a null id prints as 'null'.
            return "Data{" +
                    "fileId='" + fileId + '\'' +
                    ", fileName='" + fileName + '\'' +
                    '}';
        }
    }

    public Data getData() {
        return data;
    }

    @Override
    public String toString() {
        return "UploadDocumentFileResponse{" +
                "error=" + getError() +
                ", message=" + getMessage() +
                ", data=" + data +
                '}';
    }
}
