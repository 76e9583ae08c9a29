/*
 * Carries the input for updating a mini app's payment setting: an app ID, a callback URL, a
 * sandbox callback URL and a Status value. Each is set through a plain setter and read back
 * through its getter.
 */
package com.quadeno.zalo.miniapp.openapi.sdk.models;

import com.quadeno.zalo.miniapp.openapi.sdk.enums.Status;

public class UpdatePaymentSettingRequest {
    /**
     * A primitive long, so an unset ID reads as 0 rather than null.
     */
    private long miniAppId;
    private String callbackUrl;
    private String sandboxCallbackUrl;
    private Status status;

    /**
     * Prints every field, with the two URLs in single quotes, so a null URL shows as 'null'.
     */
    @Override
    public String toString() {
        return "UpdatePaymentSettingRequest{" +
                "miniAppId=" + miniAppId +
                ", callbackUrl='" + callbackUrl + '\'' +
                ", sandboxCallbackUrl='" + sandboxCallbackUrl + '\'' +
                ", status=" + status +
                '}';
    }

    public long getMiniAppId() {
        return miniAppId;
    }

    public void setMiniAppId(long miniAppId) {
        this.miniAppId = miniAppId;
    }

    public String getCallbackUrl() {
        return callbackUrl;
    }

    public void setCallbackUrl(String callbackUrl) {
        this.callbackUrl = callbackUrl;
    }

    public String getSandboxCallbackUrl() {
        return sandboxCallbackUrl;
    }

    public void setSandboxCallbackUrl(String sandboxCallbackUrl) {
        this.sandboxCallbackUrl = sandboxCallbackUrl;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }
}
