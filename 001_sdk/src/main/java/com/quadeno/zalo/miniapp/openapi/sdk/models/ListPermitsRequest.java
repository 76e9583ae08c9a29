/*
 * Holds a mini app id, a category id string and a list of integer sub-category ids. They are set
 * through one of three constructors or through the setters.
 */
package com.quadeno.zalo.miniapp.openapi.sdk.models;

import java.util.List;

public class ListPermitsRequest {
    private long miniAppId;
    private String categoryId;
    private List<Integer> subCategoryIds;

    /**
     * Leaves every field at its default: the id is 0, and the category and list are null.
     */
    public ListPermitsRequest() {
    }

    /**
     * miniAppId stays 0 here, so set it afterwards when the request needs one.
     */
    public ListPermitsRequest(String categoryId, List<Integer> subCategoryIds) {
        this.categoryId = categoryId;
        this.subCategoryIds = subCategoryIds;
    }

    /**
     * The list reference is kept as given, not copied.
     */
    public ListPermitsRequest(long miniAppId, String categoryId, List<Integer> subCategoryIds) {
        this.miniAppId = miniAppId;
        this.categoryId = categoryId;
        this.subCategoryIds = subCategoryIds;
    }

    public long getMiniAppId() {
        return miniAppId;
    }

    public void setMiniAppId(long miniAppId) {
        this.miniAppId = miniAppId;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public List<Integer> getSubCategoryIds() {
        return subCategoryIds;
    }

    public void setSubCategoryIds(List<Integer> subCategoryIds) {
        this.subCategoryIds = subCategoryIds;
    }

    @Override
    public String toString() {
        // categoryId is quoted, so a null one prints as 'null'.
        return "ListPermitsRequest{" +
                "miniAppId=" + miniAppId +
                ", categoryId='" + categoryId + '\'' +
                ", subCategoryIds=" + subCategoryIds +
                '}';
    }
}
