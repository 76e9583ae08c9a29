/*
 * Adds a list of integer permission ids to the inherited error and message, reachable under two
 * accessor names.
 */
package com.quadeno.zalo.miniapp.openapi.sdk.models;

import java.util.List;

public class RequestPermissionResponse extends BaseResponse {
    /**
     * Package-private, so classes in the same package can touch it directly.
     */
    List<Integer> successPermissions;

    public List<Integer> getSuccessPermissions() {
        return successPermissions;
    }

    public void setSuccessPermissions(List<Integer> successPermissions) {
        this.successPermissions = successPermissions;
    }

    /**
     * Deprecated alias that reads the same field as getSuccessPermissions.
     */
    @Deprecated
    public List<Integer> getSuccessPermissionIds() {
        return successPermissions;
    }

    /**
     * Writes the same field as setSuccessPermissions, so the two names stay interchangeable.
     */
    @Deprecated
    public void setSuccessPermissionIds(List<Integer> successPermissionIds) {
        this.successPermissions = successPermissionIds;
    }

    @Override
    public String toString() {
        return "RequestPermissionResponse{" +
                "error=" + getError() +
                ", message=" + getMessage() +
                ", successPermissions=" + successPermissions +
                '}';
    }
}
