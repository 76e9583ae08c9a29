/*
 * Holds the reply to an official account check: the envelope plus the account info in data.
 */
package com.quadeno.zalo.miniapp.openapi.sdk.models.apps.response;

import com.quadeno.zalo.miniapp.openapi.sdk.models.BaseResponse;
import com.quadeno.zalo.miniapp.openapi.sdk.models.apps.OAInfo;

/**
 * The official account that may now be verified.
 */
public class ValidateOAResponse extends BaseResponse {
    /**
     * Null when the reply has no data, for example when err is non-zero.
     */
    private OAInfo data;

    public OAInfo getData() {
        return data;
    }

    @Override
    public String toString() {
        return "ValidateOAResponse{" +
                "error=" + getError() +
                ", message=" + getMessage() +
                ", data=" + data +
                '}';
    }
}
