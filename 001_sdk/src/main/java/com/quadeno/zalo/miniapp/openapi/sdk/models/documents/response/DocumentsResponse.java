/*
 * Read-side model of a mini app's document requests, holding the error and message from
 * BaseResponse plus a Data payload. Data groups Document records into owner, business and
 * additional lists next to an overall business status string. Each Document holds its review state
 * and a list of nested DocumentFile entries. Except for setDocumentTypeId, the nested classes
 * expose getters only, so their fields can be filled only reflectively or from inside the classes.
 */
package com.quadeno.zalo.miniapp.openapi.sdk.models.documents.response;

import com.quadeno.zalo.miniapp.openapi.sdk.models.BaseResponse;

import java.util.List;

public class DocumentsResponse extends BaseResponse{
    /**
     * Package-private rather than private, so other classes in the response package can read it
     * without the getter.
     */
    Data data;

    /**
     * Any of the three lists may be null when the matching group was never filled, so callers
     * should check before iterating.
     */
    public static class Data {
           private List<Document> ownerRequests;
           private List<Document> businessRequests;
           private List<Document> additionalRequests;
           /**
            * Kept as a raw string rather than an enum, so any status value is accepted without
            * validation.
            */
           private String businessStatus;


        public List<Document> getOwnerRequests() {
            return ownerRequests;
        }

        public List<Document> getBusinessRequests() {
            return businessRequests;
        }

        public List<Document> getAdditionalRequests() {
            return additionalRequests;
        }

        public String getBusinessStatus() {
            return businessStatus;
        }
    }

    /**
     * Shared with SubmitOwnerDocumentsResponse, which returns a single Document of this shape as
     * its result.
     */
    public static class Document {
        /**
         * A boxed Integer, so it can be null; unboxing a null id into an int throws a
         * NullPointerException.
         */
        private Integer id;
        private String appId;
        private List<DocumentFile> documentFiles;
        private String reviewStatus;
        private String ownerId;
        private String reviewId;
        /**
         * Stored as an unparsed string; no date format is enforced here.
         */
        private String createdAt;
        private String reviewNote;
        /**
         * A primitive, so it reads false whenever it was never set.
         */
        private boolean needPhysicalDocument;

        public Integer getId() {
            return id;
        }

        public String getAppId() {
            return appId;
        }

        public List<DocumentFile> getDocumentFiles() {
            return documentFiles;
        }

        public String getReviewStatus() {
            return reviewStatus;
        }

        public String getOwnerId() {
            return ownerId;
        }

        public String getReviewId() {
            return reviewId;
        }

        public String getCreatedAt() {
            return createdAt;
        }

        public String getReviewNote() {
            return reviewNote;
        }

        public boolean isNeedPhysicalDocument() {
            return needPhysicalDocument;
        }

        /**
         * Distinct from the DocumentFile class used in SubmitOwnerDocumentsRequest even though the
         * names match.
         */
        public static class DocumentFile {
            private String name;
            private String url;
            private String documentType;
            /**
             * documentTypeId and subCategoryId are boxed and may be null, unlike isNew, which
             * defaults to false.
             */
            private Integer documentTypeId;
            private Integer subCategoryId;
            private boolean isNew;


            public String getUrl() {
                return url;
            }

            public String getDocumentType() {
                return documentType;
            }

            public Integer getDocumentTypeId() {
                return documentTypeId;
            }

            /**
             * The only setter in the nested classes, so a caller can correct the type id on a file
             * it has already read.
             */
            public void setDocumentTypeId(Integer documentTypeId) {
                this.documentTypeId = documentTypeId;
            }
            public Integer getSubCategoryId() {
                return subCategoryId;
            }

            public boolean isNew() {
                return isNew;
            }

            public String getName() {
                return name;
            }

            @Override
            public String toString() {
                return "DocumentFile{" +
                        "name='" + name + '\'' +
                        ", url='" + url + '\'' +
                        ", documentType='" + documentType + '\'' +
                        ", documentTypeId=" + documentTypeId +
                        ", subCategoryId=" + subCategoryId +
                        ", isNew=" + isNew +
                        '}';
            }
        }

        @Override
        public String toString() {
            // The Integer id is wrapped in quotes like the string fields, so a null id prints as
            // 'null'.
            return "Document{" +
                    "id='" + id + '\'' +
                    ", appId='" + appId + '\'' +
                    ", documentFiles=" + documentFiles +
                    ", reviewStatus='" + reviewStatus + '\'' +
                    ", ownerId='" + ownerId + '\'' +
                    ", reviewId='" + reviewId + '\'' +
                    ", createdAt='" + createdAt + '\'' +
                    ", reviewNote='" + reviewNote + '\'' +
                    ", needPhysicalDocument=" + needPhysicalDocument +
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
        // Data has no toString override, so the data part prints as the default
        // class-name-and-hash form rather than its lists.
        return "DocumentsResponse{" +
                "error=" + getError() +
                ", message=" + getMessage() +
                ", data=" + data +
                '}';
    }
}
