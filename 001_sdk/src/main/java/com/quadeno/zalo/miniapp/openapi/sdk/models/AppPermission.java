/*
 * Pairs a numeric permission id with its consent text and exposes both through getters, setters
 * and a readable toString.
 */
package com.quadeno.zalo.miniapp.openapi.sdk.models;

public class AppPermission {
    private int permissionId;
    /**
     * Starts as an empty string, so an unset value prints as '' rather than null. The setter still
     * accepts null.
     */
    private String consentText = "";

    public int getPermissionId() {
        return permissionId;
    }

    public void setPermissionId(int permissionId) {
        this.permissionId = permissionId;
    }

    public String getConsentText() {
        return consentText;
    }

    public void setConsentText(String consentText) {
        this.consentText = consentText;
    }

    @Override
    public String toString() {
        return "AppPermission{" +
                "permissionId=" + permissionId +
                ", consentText='" + consentText + '\'' +
                '}';
    }
}
