/*
 * Holds one version entry as read from a version list reply; there are only getters, so every
 * value comes from the server.
 */
package com.quadeno.zalo.miniapp.openapi.sdk.models;

/**
 * One uploaded version of a mini app.
 */
public class AppVersion {
    /**
     * A long here, while the deploy reply hands the version id over as a string that Example
     * parses.
     */
    private long versionId;
    private String name;
    private String description;
    /**
     * Plain text as the server sends it; no enum limits which values arrive.
     */
    private String status;
    private String entrypoint;

    public long getVersionId() {
        return versionId;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getStatus() {
        return status;
    }

    public String getEntrypoint() {
        return entrypoint;
    }

    @Override
    public String toString() {
        return "AppVersion{" +
                "versionId=" + versionId +
                ", name='" + name + '\'' +
                ", description='" + description + '\'' +
                ", status='" + status + '\'' +
                ", entrypoint='" + entrypoint + '\'' +
                '}';
    }
}
