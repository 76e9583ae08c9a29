/*
 * Reply model for a partner-defined channel, with two read-only strings added to PaymentChannel's
 * fields. In AppSettingsTest the displayName sent on create comes back through the inherited
 * getName, so read it there.
 */
package com.quadeno.zalo.miniapp.openapi.sdk.models.payment.responses;

import com.quadeno.zalo.miniapp.openapi.sdk.models.PaymentChannel;

/**
 * A partner's own channel, and the class any method the SDK does not know is read into.
 */
public class CustomPaymentChannelResp extends PaymentChannel {

    private String customMethod;
    private String displayName;

    @Override
    public String toString() {
        return "CustomPaymentChannel{" +
            "customMethod='" + customMethod + '\'' +
            ", displayName='" + displayName + '\'' +
            ", method=" + method +
            ", status=" + status +
            ", isCustom=" + isCustom +
            ", name='" + name + '\'' +
            ", thumbnail='" + thumbnail + '\'' +
            ", isSandbox=" + isSandbox +
            '}';
    }

    public String getCustomMethod() {
        return customMethod;
    }

    public String getDisplayName() {
        return displayName;
    }
}
