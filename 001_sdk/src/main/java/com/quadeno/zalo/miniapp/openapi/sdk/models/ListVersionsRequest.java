/*
 * Carries the app id and paging window for listing versions; it only stores values.
 */
package com.quadeno.zalo.miniapp.openapi.sdk.models;

/**
 * Pages through one mini app's uploaded versions.
 */
public class ListVersionsRequest {
    private long miniAppId;
    /**
     * Defaults to 0; Example sets only the limit, 10, and so reads the first ten versions.
     */
    private int offset;
    private int limit;

    public long getMiniAppId() {
        return miniAppId;
    }

    public void setMiniAppId(long miniAppId) {
        this.miniAppId = miniAppId;
    }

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
}
