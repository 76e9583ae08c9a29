/*
 * Carries a mini app ID, a category name and a list of sub-category IDs for a category update.
 */
package com.quadeno.zalo.miniapp.openapi.sdk.models.apps.request;

import java.util.List;

public class UpdateAppCategoryRequest {
    private long miniAppId; // ID của Mini App
    private String category;
    /**
     * The setter stores the caller's list reference itself, so later changes to that list show
     * through getSubCateIds.
     */
    private List<Integer> subCateIds; // ID sub category

    public long getMiniAppId() {
        return miniAppId;
    }

    public void setMiniAppId(long miniAppId) {
        this.miniAppId = miniAppId;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public List<Integer> getSubCateIds() {
        return subCateIds;
    }

    public void setSubCateIds(List<Integer> subCateIds) {
        this.subCateIds = subCateIds;
    }
}
