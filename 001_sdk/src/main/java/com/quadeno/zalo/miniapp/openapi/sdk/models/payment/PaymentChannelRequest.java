/*
 * Abstract base for all payment channel requests, holding the payment method, redirect path,
 * status, mini app id and channel id. The fields are protected so subclasses can print them
 * directly in their own toString overrides. Subclasses pick a constructor: CustomPaymentChannel
 * passes its method to the one-argument constructor, while the others use the no-argument one and
 * leave method null. Enum fields stay null and numeric ids stay 0 until set, and no setter
 * validates its input.
 */
package com.quadeno.zalo.miniapp.openapi.sdk.models.payment;

import com.quadeno.zalo.miniapp.openapi.sdk.enums.PaymentMethod;
import com.quadeno.zalo.miniapp.openapi.sdk.enums.Status;

public abstract class PaymentChannelRequest {
    protected PaymentMethod method;
    protected String redirectPath;
    protected Status status;
    protected long miniAppId;
    protected int channelId;

    /**
     * Leaves every field at its default, so method and status are null until set.
     */
    public PaymentChannelRequest() {
    }

    /**
     * Sets only the method; redirect path, status and both ids keep their defaults.
     */
    public PaymentChannelRequest(PaymentMethod method) {
        this.method = method;
    }

    /**
     * Each subclass shown overrides this, repeating these fields instead of calling super, so this
     * version runs only for subclasses that do not.
     */
    @Override
    public String toString() {
        return "PaymentChannelRequest{" +
                "method=" + method +
                ", redirectPath='" + redirectPath + '\'' +
                ", status=" + status +
                ", miniAppId=" + miniAppId +
                ", channelId=" + channelId +
                '}';
    }

    public PaymentMethod getMethod() {
        return method;
    }

    public void setMethod(PaymentMethod method) {
        this.method = method;
    }

    public String getRedirectPath() {
        return redirectPath;
    }

    public void setRedirectPath(String redirectPath) {
        this.redirectPath = redirectPath;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public long getMiniAppId() {
        return miniAppId;
    }

    public void setMiniAppId(long miniAppId) {
        this.miniAppId = miniAppId;
    }

    public int getChannelId() {
        return channelId;
    }

    /**
     * A plain int, so 0 is what an unset channel id looks like; nothing here tells it apart from a
     * real id of 0.
     */
    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

}
