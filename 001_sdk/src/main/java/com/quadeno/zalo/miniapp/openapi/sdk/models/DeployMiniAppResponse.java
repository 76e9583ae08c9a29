/*
 * Adds a version id and an entry point, both strings, to the inherited error and message, and
 * prints all four in toString.
 */
package com.quadeno.zalo.miniapp.openapi.sdk.models;

public class DeployMiniAppResponse extends BaseResponse {
    private String versionId;
    private String entrypoint;

    public String getVersionId() {
        return versionId;
    }

    public void setVersionId(String versionId) {
        this.versionId = versionId;
    }

    public String getEntrypoint() {
        return entrypoint;
    }

    public void setEntrypoint(String entrypoint) {
        this.entrypoint = entrypoint;
    }

    @Override
    public String toString() {
        // error and message come from the inherited getters.
        return "DeployMiniAppResponse{" +
                "error=" + getError() +
                ", message=" + getMessage() +
                ", versionId='" + versionId + '\'' +
                ", entrypoint='" + entrypoint + '\'' +
                '}';
    }
}
