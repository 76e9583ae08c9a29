/*
 * Request body for submitting owner documents for one mini app, made of the app id plus two lists.
 * The two lists hold different element types: DocumentFile entries for the owner and DocumentInfo
 * entries for other documents. Nothing here checks the lists, so either may be null or empty when
 * sent.
 */
package com.quadeno.zalo.miniapp.openapi.sdk.models.documents.request;

import com.quadeno.zalo.miniapp.openapi.sdk.models.documents.DocumentFile;
import com.quadeno.zalo.miniapp.openapi.sdk.models.documents.DocumentInfo;

import java.util.List;

public class SubmitOwnerDocumentsRequest {
    private  long miniAppId;
    /**
     * Typed with the DocumentFile class from the documents models package, not with the nested
     * DocumentsResponse.Document.DocumentFile read back from the server.
     */
    private List<DocumentFile> ownerDocumentFiles;
    private List<DocumentInfo> documentFiles;


    public long getMiniAppId() {
        return miniAppId;
    }

    public void setMiniAppId(long miniAppId) {
        this.miniAppId = miniAppId;
    }

    public List<DocumentFile> getOwnerDocumentFiles() {
        return ownerDocumentFiles;
    }

    public void setOwnerDocumentFiles(List<DocumentFile> ownerDocumentFiles) {
        this.ownerDocumentFiles = ownerDocumentFiles;
    }

    public List<DocumentInfo> getDocumentFiles() {
        return documentFiles;
    }

    public void setDocumentFiles(List<DocumentInfo> documentFiles) {
        this.documentFiles = documentFiles;
    }

    /**
     * Lists are printed through their own toString, so each element shows only as far as its class
     * overrides toString, and a null list prints as "null".
     */
    @Override
    public String toString() {
        return "SubmitOwnerDocumentsRequest{" +
                "miniAppId=" + miniAppId +
                ", ownerDocumentFiles=" + ownerDocumentFiles +
                ", documentFiles=" + documentFiles +
                '}';
    }
}
