/*
 * Collects the descriptive fields of a new mini app: name, description, category and sub-category,
 * logo and cover URLs, a browsable flag, the app id and the type of business. Every field is a
 * plain get/set pair with no validation, and toString prints most of them on one line.
 */
package com.quadeno.zalo.miniapp.openapi.sdk.models;

import java.util.List;

public class CreateMiniAppRequest {
    private String appName;
    private String appDescription;
    private String appCategory;
    private String appSubCategory;
    /**
     * Sub-category ids go here as integers, while appSubCategory holds a separate string. Nothing
     * in this class keeps the two in step.
     */
    private List<Integer> subCateIds;
    private String appLogoUrl;
    private String coverUrl;
    /**
     * A primitive, so it is false unless set to true.
     */
    private boolean browsable;
    /**
     * Kept as a string here, whereas OpenAPIClient.setZaloAppId takes a long.
     */
    private String zaloAppId;
    private String typeOfBusiness;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppDescription() {
        return appDescription;
    }

    public void setAppDescription(String appDescription) {
        this.appDescription = appDescription;
    }

    public String getAppCategory() {
        return appCategory;
    }

    public void setAppCategory(String appCategory) {
        this.appCategory = appCategory;
    }

    public String getAppSubCategory() {
        return appSubCategory;
    }

    public void setAppSubCategory(String appSubCategory) {
        this.appSubCategory = appSubCategory;
    }

    public String getAppLogoUrl() {
        return appLogoUrl;
    }

    public void setAppLogoUrl(String appLogoUrl) {
        this.appLogoUrl = appLogoUrl;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public boolean isBrowsable() {
        return browsable;
    }

    public void setBrowsable(boolean browsable) {
        this.browsable = browsable;
    }

    public String getZaloAppId() {
        return zaloAppId;
    }

    public void setZaloAppId(String zaloAppId) {
        this.zaloAppId = zaloAppId;
    }

    public String getTypeOfBusiness() {
        return typeOfBusiness;
    }

    public void setTypeOfBusiness(String typeOfBusiness) {
        this.typeOfBusiness = typeOfBusiness;
    }

    public List<Integer> getSubCateIds() {
        return subCateIds;
    }

    /**
     * Keeps the caller's list reference, so later changes to that list show up in this request.
     */
    public void setSubCateIds(List<Integer> subCateIds) {
        this.subCateIds = subCateIds;
    }

    @Override
    public String toString() {
        // appSubCategory is left out of the output, and appCategory is printed without quotes.
        return "CreateMiniAppRequest{" +
                "appName='" + appName + '\'' +
                ", appDescription='" + appDescription + '\'' +
                ", appCategory=" + appCategory +
                ", appLogoUrl='" + appLogoUrl + '\'' +
                ", coverUrl='" + coverUrl + '\'' +
                ", browsable=" + browsable +
                ", zaloAppId='" + zaloAppId + '\'' +
                ", typeOfBusiness='" + typeOfBusiness + '\'' +
                ", subCateIds=" + subCateIds +
                '}';
    }
}
