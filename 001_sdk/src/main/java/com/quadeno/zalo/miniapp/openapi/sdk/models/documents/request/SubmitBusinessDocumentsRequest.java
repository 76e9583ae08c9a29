/*
 * Holds the body sent to submitBusinessDocuments: a mini app id and a list of entries. Each entry
 * points at an already uploaded file by the fileId the upload reply gave. In the tests, a request
 * whose list was never set is refused with IllegalArgumentException before sending, and a fileId
 * the server never issued gets a nonzero error.
 */
package com.quadeno.zalo.miniapp.openapi.sdk.models.documents.request;

import java.util.List;

/**
 * Submits uploaded files as the business documents of a mini app.
 */
public class SubmitBusinessDocumentsRequest {
    /**
     * A primitive, so an id that was never set is 0, not null.
     */
    private long miniAppId;
    /**
     * Null until set. The setter stores the caller's list itself, so later changes to that list or
     * its entries show up in the next send.
     */
    private List<BusinessDocument> businessDocuments;

    /**
     * A file uploaded before through uploadDocumentFile, named by its fileId.
     */
    public static class BusinessDocument {
        /**
         * Comes from UploadDocumentFileResponse.Data.getFileId.
         */
        private String fileId;
        private String fileName;
        private String type;
        /**
         * Integer rather than int, so an id left unset stays null and differs from 0.
         */
        private Integer documentTypeId;
        private String documentType;
        private Integer subCategoryId;

        public String getFileId() {
            return fileId;
        }

        public void setFileId(String fileId) {
            this.fileId = fileId;
        }

        public String getFileName() {
            return fileName;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public Integer getDocumentTypeId() {
            return documentTypeId;
        }

        public void setDocumentTypeId(Integer documentTypeId) {
            this.documentTypeId = documentTypeId;
        }

        public String getDocumentType() {
            return documentType;
        }

        public void setDocumentType(String documentType) {
            this.documentType = documentType;
        }

        public Integer getSubCategoryId() {
            return subCategoryId;
        }

        public void setSubCategoryId(Integer subCategoryId) {
            this.subCategoryId = subCategoryId;
        }
    }

    public long getMiniAppId() {
        return miniAppId;
    }

    public void setMiniAppId(long miniAppId) {
        this.miniAppId = miniAppId;
    }

    public List<BusinessDocument> getBusinessDocuments() {
        return businessDocuments;
    }

    public void setBusinessDocuments(List<BusinessDocument> businessDocuments) {
        this.businessDocuments = businessDocuments;
    }
}
