/*
 * Holds one page of the version list reply: the envelope, the overall total and the versions on
 * this page.
 */
package com.quadeno.zalo.miniapp.openapi.sdk.models;

import java.util.List;

/**
 * One page of versions; total counts them all.
 */
public class ListVersionsResponse extends BaseResponse {
    /**
     * Counts every version, not just this page, so total above versions.size() means more pages
     * remain.
     */
    private int total;
    /**
     * Null when the reply has no list.
     */
    private List<AppVersion> versions;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public List<AppVersion> getVersions() {
        return versions;
    }

    public void setVersions(List<AppVersion> versions) {
        this.versions = versions;
    }

    @Override
    public String toString() {
        return "ListVersionsResponse{" +
                "error=" + getError() +
                ", message=" + getMessage() +
                ", total=" + total +
                ", versions=" + versions +
                '}';
    }
}
