/*
 * Carries the app id, a domain and its initial status for adding an API domain; it only stores
 * values.
 */
package com.quadeno.zalo.miniapp.openapi.sdk.models.apidomain.request;

/**
 * Adds domain to the mini app's API domains.
 */
public class CreateApiDomainRequest {
    private long miniAppId;
    private String domain;
    /**
     * Plain text, not an enum, so no value is checked before it is sent.
     */
    private String status;

    public long getMiniAppId() {
        return miniAppId;
    }

    public void setMiniAppId(long miniAppId) {
        this.miniAppId = miniAppId;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
