/*
 * Carries the app id, the domain entry's id and its new status; it only stores values.
 */
package com.quadeno.zalo.miniapp.openapi.sdk.models.apidomain.request;

/**
 * Sets the status of the API domain with the given id.
 */
public class UpdateApiDomainRequest {
    private long miniAppId;
    /**
     * An int entry id, not the domain text, picks which domain changes.
     */
    private int id;
    private String status;

    public long getMiniAppId() {
        return miniAppId;
    }

    public void setMiniAppId(long miniAppId) {
        this.miniAppId = miniAppId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
