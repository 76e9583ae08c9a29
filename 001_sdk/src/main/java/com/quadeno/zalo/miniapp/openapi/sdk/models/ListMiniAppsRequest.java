/*
 * Carries the paging window and an optional app filter for listing mini apps; it only stores
 * values.
 */
package com.quadeno.zalo.miniapp.openapi.sdk.models;

/**
 * Pages through the partner's mini apps; zaloAppId, when set, keeps only that Zalo app's.
 */
public class ListMiniAppsRequest {
    /**
     * Both ints default to 0, so an unset offset starts at the first app and an unset limit sends
     * 0.
     */
    private int offset;
    private int limit;
    /**
     * Null until set.
     */
    private String zaloAppId;

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public String getZaloAppId() {
        return zaloAppId;
    }

    public void setZaloAppId(String zaloAppId) {
        this.zaloAppId = zaloAppId;
    }
}
