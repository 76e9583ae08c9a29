/*
 * Adds no fields and carries only what it inherits from BaseResponse.
 */
package com.quadeno.zalo.miniapp.openapi.sdk.models;

public class CancelRequestPublishMiniAppResponse extends BaseResponse {
}
