/*
 * Holds the reply that lists the permissions asked for on a mini app: the envelope, a total count
 * and one PermissionItem per request, each read-only after deserialization.
 */
package com.quadeno.zalo.miniapp.openapi.sdk.models;

import java.util.List;

/**
 * The permissions asked for so far, each with its review status.
 */
public class GetPermissionsResponse extends BaseResponse {
    /**
     * Defaults to 0 when the reply omits it.
     */
    private int total;
    /**
     * Null when the reply has no list; an empty list and a missing one differ here.
     */
    private List<PermissionItem> permissions;

    /**
     * One permission asked for.
     */
    public static class PermissionItem {
        /**
         * An int id, while the app ids used elsewhere are longs.
         */
        private int permissionId;
        /**
         * The text a user is shown when consenting, as stored on the server.
         */
        private String consentText;
        /**
         * Plain text from the server rather than an enum, so any status value the server sends can
         * be read without failing.
         */
        private String status;

        public int getPermissionId() {
            return permissionId;
        }

        public String getConsentText() {
            return consentText;
        }

        public String getStatus() {
            return status;
        }

        @Override
        public String toString() {
            return "PermissionItem{" +
                    "permissionId=" + permissionId +
                    ", consentText='" + consentText + '\'' +
                    ", status='" + status + '\'' +
                    '}';
        }
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public List<PermissionItem> getPermissions() {
        return permissions;
    }

    public void setPermissions(List<PermissionItem> permissions) {
        this.permissions = permissions;
    }

    @Override
    public String toString() {
        // Nested items print through PermissionItem.toString, since the list's own toString calls
        // it per element.
        return "GetPermissionsResponse{" +
                "error=" + getError() +
                ", message=" + getMessage() +
                ", total=" + total +
                ", permissions=" + permissions +
                '}';
    }
}
