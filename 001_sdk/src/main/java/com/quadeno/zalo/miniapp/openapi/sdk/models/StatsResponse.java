/*
 * Holds a stats reply: the envelope plus the data object kept as a raw Gson JSON tree, so callers
 * read its keys themselves.
 */
package com.quadeno.zalo.miniapp.openapi.sdk.models;

import com.google.gson.JsonObject;

/**
 * Stats as the server sends them; data is set only when error is 0.
 */
public class StatsResponse extends BaseResponse {
    /**
     * A JsonObject instead of a typed class, so any keys the server returns are kept.
     */
    private JsonObject data;

    public JsonObject getData() {
        return data;
    }

    public void setData(JsonObject data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "StatsResponse{" +
                "error=" + getError() +
                ", message=" + getMessage() +
                ", data=" + data +
                '}';
    }
}
