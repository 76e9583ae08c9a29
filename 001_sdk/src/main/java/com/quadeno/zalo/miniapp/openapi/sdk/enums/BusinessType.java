/*
 * Lists the three business kinds; each constant holds a fixed lowercase key that getValue returns
 * unchanged, ready to send as a filter.
 */
package com.quadeno.zalo.miniapp.openapi.sdk.enums;

/**
 * Each constant carries the lowercase key the server filters categories by.
 */
public enum BusinessType {
    INDIVIDUAL("individual"),
    HOUSEHOLD("household"),
    ENTERPRISE("enterprise");

    /**
     * Set once per constant in its constructor and never changed afterwards.
     */
    private final String value;

    BusinessType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
