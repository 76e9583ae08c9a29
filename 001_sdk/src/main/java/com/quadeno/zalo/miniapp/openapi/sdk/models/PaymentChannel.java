/*
 * Base type for payment channel replies, holding the fields every channel shares. Fields are
 * protected so subclasses read them directly, and toString prints the runtime class name, so a
 * subclass gets correct output even without its own toString.
 */
package com.quadeno.zalo.miniapp.openapi.sdk.models;

import com.quadeno.zalo.miniapp.openapi.sdk.enums.Status;

/**
 * The fields every payment channel reply shares. The subclasses add each method's own fields and
 * print these protected ones in their toString. method is the server's text, so an unknown method
 * still reads.
 */
public class PaymentChannel {
    /**
     * An int id; the create reply returns it and later updates refer to it.
     */
    protected int id;
    protected String method;
    /**
     * Unlike method this is typed as the Status enum, so only values the enum defines are held.
     */
    protected Status status;
    /**
     * The setter is named setCustom and the getter isCustom, while the field itself keeps the is
     * prefix.
     */
    protected boolean isCustom;
    protected String name;
    protected String thumbnail;
    /**
     * Same naming as isCustom: setSandbox writes it and isSandbox reads it.
     */
    protected boolean isSandbox;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public boolean isCustom() {
        return isCustom;
    }

    public void setCustom(boolean custom) {
        isCustom = custom;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public boolean isSandbox() {
        return isSandbox;
    }

    public void setSandbox(boolean sandbox) {
        isSandbox = sandbox;
    }

    @Override
    public String toString() {
        // getClass().getSimpleName() prints the subclass's name, for example in
        // ListPaymentChannelResponse where each list entry prints this way.
        return getClass().getSimpleName() + "{" +
                "id=" + id +
                ", method=" + method +
                ", status=" + status +
                ", isCustom=" + isCustom +
                ", name='" + name + '\'' +
                ", thumbnail='" + thumbnail + '\'' +
                ", isSandbox=" + isSandbox +
                '}';
    }
}
