/*
 * Holds the reply to creating a QR code short link: the envelope plus the link record in data.
 */
package com.quadeno.zalo.miniapp.openapi.sdk.models;

/**
 * The new short link.
 */
public class CreateQRCodeShortUrlResponse extends BaseResponse {
    /**
     * Null when the reply carries no data.
     */
    private QRCodeShortLinkInfo data;

    public QRCodeShortLinkInfo getData() {
        return data;
    }

    @Override
    public String toString() {
        return "CreateQRCodeShortUrlResponse{" +
                "error=" + getError() +
                ", message=" + getMessage() +
                ", data=" + data +
                '}';
    }
}
