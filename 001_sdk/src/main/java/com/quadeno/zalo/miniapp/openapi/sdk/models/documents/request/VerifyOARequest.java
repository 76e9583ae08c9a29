/*
 * Identifies which OA id to verify against which mini app; both ids are primitive longs and
 * default to 0 when not set.
 */
package com.quadeno.zalo.miniapp.openapi.sdk.models.documents.request;

public class VerifyOARequest {
    private long miniAppId;
    private long oaId;

    public long getMiniAppId() {
        return miniAppId;
    }

    public void setMiniAppId(long miniAppId) {
        this.miniAppId = miniAppId;
    }

    public long getOaId() {
        return oaId;
    }

    public void setOaId(long oaId) {
        this.oaId = oaId;
    }

    /**
     * The numeric oaId is printed inside single quotes, unlike miniAppId.
     */
    @Override
    public String toString() {
        return "VerifyOARequest{" +
                "miniAppId=" + miniAppId +
                ", oaId='" + oaId + '\'' +
                '}';
    }
}
