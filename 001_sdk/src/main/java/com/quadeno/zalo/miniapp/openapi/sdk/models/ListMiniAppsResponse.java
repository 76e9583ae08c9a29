/*
 * Holds one page of the mini app list reply: the envelope, the overall total and the apps on this
 * page.
 */
package com.quadeno.zalo.miniapp.openapi.sdk.models;

import java.util.List;

/**
 * One page of mini apps; total counts them all.
 */
public class ListMiniAppsResponse extends BaseResponse {
    /**
     * Can exceed the page size; for example, with total 25, limit 10 and offset 20, apps holds the
     * last five.
     */
    private int total;
    /**
     * Null when the reply has no list.
     */
    private List<AppInfo> apps;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public List<AppInfo> getApps() {
        return apps;
    }

    public void setApps(List<AppInfo> apps) {
        this.apps = apps;
    }

    @Override
    public String toString() {
        return "ListMiniAppsResponse{" +
                "error=" + getError() +
                ", message=" + getMessage() +
                ", total=" + total +
                ", apps=" + apps +
                '}';
    }
}
