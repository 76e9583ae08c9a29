/*
 * Adds no payload to BaseResponse; its toString prints only the error and the message, the latter
 * in single quotes.
 */
package com.quadeno.zalo.miniapp.openapi.sdk.models.apps.response;

import com.quadeno.zalo.miniapp.openapi.sdk.models.BaseResponse;

public class UpdateBusinessProfileResponse extends BaseResponse {

    @Override
    public String toString() {
        return "UpdateBusinessProfileResponse{" +
                "error=" + getError() +
                ", message='" + getMessage() + '\'' +
                '}';
    }
}
