/*
 * Extends AppInfo with two visibility flags, a business type, a verify status, a description, a
 * cover image URL and an OAInfo object, each held in a private field with a getter and setter. Its
 * toString nests the parent's toString and also reads getSubCateIds, which this class inherits
 * rather than declares.
 */
package com.quadeno.zalo.miniapp.openapi.sdk.models.apps;

import com.quadeno.zalo.miniapp.openapi.sdk.models.AppInfo;

public class AppInfoExternal extends AppInfo {
    /**
     * Both boolean flags default to false when never set.
     */
    private boolean browsable;
    private boolean searchableOnZalo;
    private String typeOfBusiness;
    private String verifyStatus;
    private String description;
    private String appCoverUrl;
    /**
     * Null until setOaInfo is called; toString then prints oaInfo=null.
     */
    private OAInfo oaInfo;

    public boolean isBrowsable() {
        return browsable;
    }

    public void setBrowsable(boolean browsable) {
        this.browsable = browsable;
    }

    public boolean isSearchableOnZalo() {
        return searchableOnZalo;
    }

    public void setSearchableOnZalo(boolean searchableOnZalo) {
        this.searchableOnZalo = searchableOnZalo;
    }

    public String getTypeOfBusiness() {
        return typeOfBusiness;
    }

    public void setTypeOfBusiness(String typeOfBusiness) {
        this.typeOfBusiness = typeOfBusiness;
    }

    public String getVerifyStatus() {
        return verifyStatus;
    }

    public void setVerifyStatus(String verifyStatus) {
        this.verifyStatus = verifyStatus;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAppCoverUrl() {
        return appCoverUrl;
    }

    public void setAppCoverUrl(String appCoverUrl) {
        this.appCoverUrl = appCoverUrl;
    }

    public OAInfo getOaInfo() {
        return oaInfo;
    }

    public void setOaInfo(OAInfo oaInfo) {
        this.oaInfo = oaInfo;
    }

    /**
     * Builds its text through the getters rather than the fields, so a subclass that overrides a
     * getter changes the output. The parent's whole text is embedded under parent=, followed by
     * subCateIds taken from the inherited getter.
     */
    @Override
    public String toString() {
        return "AppInfoExternal{" +
                "parent=" + super.toString() +
                ", browsable=" + isBrowsable() +
                ", searchableOnZalo=" + isSearchableOnZalo() +
                ", subCateIds=" + getSubCateIds() +
                ", typeOfBusiness='" + getTypeOfBusiness() + '\'' +
                ", verifyStatus='" + getVerifyStatus() + '\'' +
                ", description='" + getDescription() + '\'' +
                ", appCoverUrl='" + getAppCoverUrl() + '\'' +
                ", oaInfo=" + getOaInfo() +
                '}';
    }
}
