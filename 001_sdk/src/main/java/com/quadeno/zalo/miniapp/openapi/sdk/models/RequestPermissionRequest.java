/*
 * Carries one app id, a list of permissions and a shared note for a permission request; it only
 * stores values.
 */
package com.quadeno.zalo.miniapp.openapi.sdk.models;

import java.util.List;

/**
 * Asks for the listed permissions, with one note for all of them.
 */
public class RequestPermissionRequest {
    private long miniAppId;
    /**
     * Stored as given; null until set.
     */
    private List<AppPermission> permissions;
    /**
     * One note covers every entry in permissions; there is no per-permission note.
     */
    private String note;

    public long getMiniAppId() {
        return miniAppId;
    }

    public void setMiniAppId(long miniAppId) {
        this.miniAppId = miniAppId;
    }

    public List<AppPermission> getPermissions() {
        return permissions;
    }

    public void setPermissions(List<AppPermission> permissions) {
        this.permissions = permissions;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
