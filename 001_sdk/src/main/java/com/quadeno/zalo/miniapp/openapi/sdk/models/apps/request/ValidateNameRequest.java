/*
 * Carries the single name to check; it only stores it.
 */
package com.quadeno.zalo.miniapp.openapi.sdk.models.apps.request;

/**
 * Checks that a mini app name is still free.
 */
public class ValidateNameRequest {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
