/*
 * Adds no fields to BaseResponse; it only overrides toString to show the inherited error and
 * message, with the message wrapped in quotes.
 */
package com.quadeno.zalo.miniapp.openapi.sdk.models.documents.response;

import com.quadeno.zalo.miniapp.openapi.sdk.models.BaseResponse;

public class VerifyOAResponse extends BaseResponse {
    @Override
    public String toString() {
        return "VerifyOAResponse{" +
                "error=" + getError() +
                ", message='" + getMessage() + '\'' +
                '}';
    }
}
