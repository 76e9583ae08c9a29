/*
 * Pairs BaseResponse's error and message with an AppInfoExternal payload held directly in data,
 * without an intermediate Data wrapper.
 */
package com.quadeno.zalo.miniapp.openapi.sdk.models.apps.response;

import com.quadeno.zalo.miniapp.openapi.sdk.models.BaseResponse;
import com.quadeno.zalo.miniapp.openapi.sdk.models.apps.AppInfoExternal;

public class AppInfoResponse extends BaseResponse {
    private AppInfoExternal data;

    public AppInfoExternal getData() {
        return data;
    }

    public void setData(AppInfoExternal data) {
        this.data = data;
    }

    /**
     * Takes the payload's text from AppInfoExternal.toString, which nests the AppInfo parent's
     * text.
     */
    @Override
    public String toString() {
        return "AppInfoResponse{" +
                "error=" + getError() +
                ", message=" + getMessage() +
                ", data=" + data +
                '}';
    }
}
