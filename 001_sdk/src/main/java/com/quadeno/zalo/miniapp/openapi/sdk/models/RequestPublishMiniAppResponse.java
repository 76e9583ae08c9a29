/*
 * Adds no fields of its own beyond those inherited from BaseResponse.
 */
package com.quadeno.zalo.miniapp.openapi.sdk.models;

public class RequestPublishMiniAppResponse extends BaseResponse {
}
