/*
 * Describes one API domain entry by ID, domain name, last-updated value and status. It exposes
 * getters only, so nothing in this class sets its fields.
 */
package com.quadeno.zalo.miniapp.openapi.sdk.models.apidomain;

public class ApiDomain {
    private int id;
    private String domain;
    private long lastUpdated;
    private String status;

    public int getId() {
        return id;
    }

    public String getDomain() {
        return domain;
    }

    public long getLastUpdated() {
        return lastUpdated;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Quotes domain and status but prints id and lastUpdated bare.
     */
    @Override
    public String toString() {
        return "ApiDomain{" +
                "id=" + id +
                ", domain='" + domain + '\'' +
                ", lastUpdated=" + lastUpdated +
                ", status='" + status + '\'' +
                '}';
    }
}
