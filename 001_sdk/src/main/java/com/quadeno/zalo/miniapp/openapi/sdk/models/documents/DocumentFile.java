/*
 * Holds an owner document's bytes with its file name, type and optional sub category, for sending
 * as an upload; it only stores values.
 */
package com.quadeno.zalo.miniapp.openapi.sdk.models.documents;

/**
 * An owner document held in memory; name is the file name it is sent under.
 */
public class DocumentFile {
    private String name;
    /**
     * The whole document sits in this array, so memory use grows with file size.
     */
    private byte[] file;
    private String documentType;
    /**
     * A boxed Integer, so it can stay null when the document is tied to no sub category.
     */
    private Integer subCategoryId;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public byte[] getFile() {
        return file;
    }

    public void setFile(byte[] file) {
        this.file = file;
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
