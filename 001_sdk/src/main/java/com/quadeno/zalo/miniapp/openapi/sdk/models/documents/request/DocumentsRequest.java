/*
 * Carries only the mini app id for a documents request; while unset, it stays at the primitive
 * default of 0.
 */
package com.quadeno.zalo.miniapp.openapi.sdk.models.documents.request;

public class DocumentsRequest {
    private  long miniAppId;

    public long getMiniAppId() {
        return miniAppId;
    }

    public void setMiniAppId(long miniAppId) {
        this.miniAppId = miniAppId;
    }
}
