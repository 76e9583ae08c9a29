/*
 * Carries a mini app ID together with a business type and the kybData string, each set and read
 * through plain accessors.
 */
package com.quadeno.zalo.miniapp.openapi.sdk.models.apps.request;

public class UpdateBusinessProfileRequest {
    private long miniAppId; // ID của Mini App
    private String typeOfBusiness;
    /**
     * Held as one opaque String; this class does no parsing or validation of it.
     */
    private String kybData;

    public long getMiniAppId() {
        return miniAppId;
    }

    public void setMiniAppId(long miniAppId) {
        this.miniAppId = miniAppId;
    }

    public String getTypeOfBusiness() {
        return typeOfBusiness;
    }

    public void setTypeOfBusiness(String typeOfBusiness) {
        this.typeOfBusiness = typeOfBusiness;
    }

    public String getKybData() {
        return kybData;
    }

    public void setKybData(String kybData) {
        this.kybData = kybData;
    }
}
