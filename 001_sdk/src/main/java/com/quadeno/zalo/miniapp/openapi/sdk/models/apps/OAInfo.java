/*
 * Holds an official account id and a user id as read from a validation reply; there are only
 * getters.
 */
package com.quadeno.zalo.miniapp.openapi.sdk.models.apps;

/**
 * An official account and the user who linked it.
 */
public class OAInfo {
    /**
     * A long, matching the oaId type in ValidateOARequest.
     */
    private long oaId;
    private String userId;

    public long getOaId() {
        return oaId;
    }

    public String getUserId() {
        return userId;
    }

    @Override
    public String toString() {
        return "OAInfo{" +
                "oaId=" + oaId +
                ", userId='" + userId + '\'' +
                '}';
    }
}
