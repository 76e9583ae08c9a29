/*
 * Describes a merchant-defined payment channel: a custom method name, display name, sandbox flag
 * and thumbnail image file, on top of the shared channel fields. The constructor sets the
 * inherited method to CUSTOM, so it need not be set separately. The thumbnail is a local File, and
 * nothing here checks that it exists.
 */
package com.quadeno.zalo.miniapp.openapi.sdk.models.payment;

import com.quadeno.zalo.miniapp.openapi.sdk.enums.PaymentMethod;

import java.io.File;

public class CustomPaymentChannel extends PaymentChannelRequest {
    private String customMethod;
    private String displayName;
    /**
     * A primitive flag, so a channel is non-sandbox unless setSandbox(true) is called.
     */
    private boolean isSandbox;
    private File thumbnail;

    /**
     * Passes CUSTOM to the base constructor; setMethod can still replace it afterwards, since
     * nothing locks the value.
     */
    public CustomPaymentChannel() {
        super(PaymentMethod.CUSTOM);
    }

    /**
     * The File prints through File.toString, which gives its full path, unlike
     * UploadDocumentFileRequest, which prints only the name.
     */
    @Override
    public String toString() {
        return "CustomPaymentChannel{" +
                "customMethod='" + customMethod + '\'' +
                ", displayName='" + displayName + '\'' +
                ", isSandbox=" + isSandbox +
                ", thumbnail=" + thumbnail +
                ", method=" + method +
                ", redirectPath='" + redirectPath + '\'' +
                ", status=" + status +
                ", miniAppId=" + miniAppId +
                ", channelId=" + channelId +
                '}';
    }

    public String getCustomMethod() {
        return customMethod;
    }

    public void setCustomMethod(String customMethod) {
        this.customMethod = customMethod;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public boolean isSandbox() {
        return isSandbox;
    }

    /**
     * Named setSandbox and isSandbox rather than after the field, so bean-style tools see the
     * property as sandbox.
     */
    public void setSandbox(boolean sandbox) {
        isSandbox = sandbox;
    }

    public File getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(File thumbnail) {
        this.thumbnail = thumbnail;
    }
}
