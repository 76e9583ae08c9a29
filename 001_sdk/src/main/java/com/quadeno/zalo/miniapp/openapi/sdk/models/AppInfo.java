/*
 * Holds one mini app entry of a list reply, filled only by deserialization since it has no
 * setters. Each field name is reserved for this class alone: a subclass that declares any of them
 * again makes Gson fail when it builds the adapter.
 */
package com.quadeno.zalo.miniapp.openapi.sdk.models;

import java.util.List;

/**
 * A mini app as listed. AppInfoExternal adds the fields of the app info reply, so none of them may be
 * declared here: Gson refuses a field name that a class and its parent both declare.
 */
public class AppInfo {
    /**
     * Kept as a string; Example parses the matching appId of the create reply to a long before
     * sending it back.
     */
    private String appId;
    private String appName;
    private String appLogoUrl;
    private String zaloAppId;
    private String appCategory;
    /**
     * Integer boxes, so the list can hold server ids directly and is null when the key is absent.
     */
    private List<Integer> subCateIds;

    public String getAppId() {
        return appId;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppLogoUrl() {
        return appLogoUrl;
    }

    public String getZaloAppId() {
        return zaloAppId;
    }

    public String getAppCategory() {
        return appCategory;
    }

    public List<Integer> getSubCateIds() {
        return subCateIds;
    }

    @Override
    public String toString() {
        return "AppInfo{" +
                "appId='" + appId + '\'' +
                ", appName='" + appName + '\'' +
                ", appLogoUrl='" + appLogoUrl + '\'' +
                ", zaloAppId='" + zaloAppId + '\'' +
                ", appCategory='" + appCategory + '\'' +
                ", subCateIds=" + subCateIds +
                '}';
    }
}
