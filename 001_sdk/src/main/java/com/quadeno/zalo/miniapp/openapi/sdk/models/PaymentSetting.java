/*
 * Holds a mini app's payment settings as read from the server: the live and sandbox callback
 * addresses and an on/off status; there are only getters.
 */
package com.quadeno.zalo.miniapp.openapi.sdk.models;

import com.quadeno.zalo.miniapp.openapi.sdk.enums.Status;

/**
 * Where payment results are called back, and whether payments are on.
 */
public class PaymentSetting {
    private String callbackUrl;
    /**
     * Kept apart from callbackUrl so sandbox payments can report to a different address.
     */
    private String sandboxCallbackUrl;
    /**
     * The Status enum rather than text.
     */
    private Status status;

    public String getCallbackUrl() {
        return callbackUrl;
    }

    public String getSandboxCallbackUrl() {
        return sandboxCallbackUrl;
    }

    public Status getStatus() {
        return status;
    }

    @Override
    public String toString() {
        return "PaymentSetting{" +
                "callbackUrl='" + callbackUrl + '\'' +
                ", sandboxCallbackUrl='" + sandboxCallbackUrl + '\'' +
                ", status=" + status +
                '}';
    }
}
