/*
 * Names each statistics kind and pairs it with a lowercase, hyphenated string returned by getName.
 */
package com.quadeno.zalo.miniapp.openapi.sdk.models;

public enum StatsType {
    UTM_SOURCES("utm-sources"),
    ZALO_SOURCES("zalo-sources"),
    ACCESS_TRAFFIC("access-traffic"),
    PLATFORM("platform"),
    AGE("age"),
    GENDER("gender"),
    TRAFFIC_BY_SOURCES("traffic-by-sources"),
    TRAFFIC_BY_ZALO_SOURCES("traffic-by-zalo-sources"),
    AVG_USED_TIME("avg-used-time"),
    ZDN("zdn"),
    USED_TIME("used-time"),
    OVERVIEW("overview");

    /**
     * getName differs from the built-in name(): ACCESS_TRAFFIC.getName() is "access-traffic",
     * while name() returns "ACCESS_TRAFFIC".
     */
    private final String name;

    public String getName() {
        return name;
    }

    StatsType(String name) {
        this.name = name;
    }
}
