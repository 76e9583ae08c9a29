/*
 * Holds the reply to creating a mini app: the envelope fields from BaseResponse plus the new app's
 * ids, name and logo link.
 */
package com.quadeno.zalo.miniapp.openapi.sdk.models;

/**
 * The new mini app; on an error every field stays null.
 */
public class CreateMiniAppResponse extends BaseResponse {
    /**
     * A string here although later requests take a long id; Example converts it with
     * Long.parseLong, which throws if the create failed and this stayed null.
     */
    private String appId;
    private String appName;
    private String zaloAppId;
    private String appLogoUrl;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getZaloAppId() {
        return zaloAppId;
    }

    public void setZaloAppId(String zaloAppId) {
        this.zaloAppId = zaloAppId;
    }

    public String getAppLogoUrl() {
        return appLogoUrl;
    }

    public void setAppLogoUrl(String appLogoUrl) {
        this.appLogoUrl = appLogoUrl;
    }

    @Override
    public String toString() {
        // The envelope fields are private to BaseResponse, so they are read through getters here.
        return "CreateMiniAppResponse{" +
                "error=" + getError() +
                ", message=" + getMessage() +
                ", appId='" + appId + '\'' +
                ", appName='" + appName + '\'' +
                ", zaloAppId='" + zaloAppId + '\'' +
                ", appLogoUrl='" + appLogoUrl + '\'' +
                '}';
    }
}
