/*
 * Pairs a mini app id with an original URL. Both are required at construction and can be changed
 * later through the setters.
 */
package com.quadeno.zalo.miniapp.openapi.sdk.models;

public class CreateQRCodeShortUrlRequest {
    private long miniAppId;
    private String originalUrl;

    /**
     * This is the only constructor, so an instance cannot be created without both values.
     */
    public CreateQRCodeShortUrlRequest(long miniAppId, String originalUrl) {
        this.miniAppId = miniAppId;
        this.originalUrl = originalUrl;
    }

    public String getOriginalUrl() {
        return originalUrl;
    }

    public void setOriginalUrl(String originalUrl) {
        this.originalUrl = originalUrl;
    }

    public long getMiniAppId() {
        return miniAppId;
    }

    public void setMiniAppId(long miniAppId) {
        this.miniAppId = miniAppId;
    }

    @Override
    public String toString() {
        // originalUrl prints without quotes, so a null URL prints as null.
        return "CreateQRCodeShortUrlRequest{" +
                "miniAppId=" + miniAppId +
                ", originalUrl=" + originalUrl +
                '}';
    }
}
