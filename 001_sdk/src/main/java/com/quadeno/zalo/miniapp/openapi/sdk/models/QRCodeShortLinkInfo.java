/*
 * Holds one QR code short link as read from the server: its id, the target address and the short
 * address; there are only getters.
 */
package com.quadeno.zalo.miniapp.openapi.sdk.models;

/**
 * A short link to originUrl, for a QR code.
 */
public class QRCodeShortLinkInfo {
    /**
     * A long id, unlike the int ids of payment channels and permissions.
     */
    private long id;
    private String originUrl;
    /**
     * The short address that stands for originUrl.
     */
    private String shortUrl;

    public long getId() {
        return id;
    }

    public String getOriginUrl() {
        return originUrl;
    }

    public String getShortUrl() {
        return shortUrl;
    }

    @Override
    public String toString() {
        return "QRCodeShortLinkInfo{" +
                "id=" + id +
                ", originUrl='" + originUrl + '\'' +
                ", shortUrl='" + shortUrl + '\'' +
                '}';
    }
}
