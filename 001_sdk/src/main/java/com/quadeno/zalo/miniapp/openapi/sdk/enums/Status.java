/*
 * A two-state flag, ACTIVE or INACTIVE, with no attached data.
 */
package com.quadeno.zalo.miniapp.openapi.sdk.enums;

public enum Status {
    ACTIVE,
    INACTIVE
}
