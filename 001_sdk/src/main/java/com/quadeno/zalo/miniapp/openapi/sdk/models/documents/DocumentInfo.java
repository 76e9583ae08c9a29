/*
 * Holds an owner document that is referenced by address rather than sent as bytes, with its name,
 * type and optional sub category; it only stores values.
 */
package com.quadeno.zalo.miniapp.openapi.sdk.models.documents;

/**
 * An owner document that is already online at url.
 */
public class DocumentInfo {
    private String name;
    /**
     * Stands where DocumentFile carries bytes; no content is held here.
     */
    private String url;
    private String documentType;
    /**
     * A boxed Integer, so null means no sub category.
     */
    private Integer subCategoryId;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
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
