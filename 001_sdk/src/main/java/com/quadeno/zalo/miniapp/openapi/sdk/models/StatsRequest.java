/*
 * Describes a statistics query: the mini app, a StatsType, a start and end time, a step, and
 * optional utm and os filters. getAdditionalParams turns the filters into a fresh key-value map,
 * but only for ACCESS_TRAFFIC queries. Every other type yields an empty map.
 */
package com.quadeno.zalo.miniapp.openapi.sdk.models;

import java.util.HashMap;
import java.util.Map;

public class StatsRequest {

    private long miniAppId;
    private StatsType type;
    private long startTime;
    private long endTime;
    /**
     * The four optional filters start as null, and each has a has-method that treats null and
     * empty alike as absent.
     */
    private String utmSource = null;
    private String utmMedium = null;
    private String utmCampaign = null;
    private String os = null;
    /**
     * A primitive, so it reads 0 until set.
     */
    private long step;

    public long getMiniAppId() {
        return miniAppId;
    }

    public void setMiniAppId(long miniAppId) {
        this.miniAppId = miniAppId;
    }

    public StatsType getType() {
        return type;
    }

    public void setType(StatsType type) {
        this.type = type;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public boolean hasUtmSource(){
        // A string of spaces counts as present; only null and "" count as absent.
        return this.utmSource != null && !this.utmSource.isEmpty();
    }

    public String getUtmSource() {
        return utmSource;
    }

    public void setUtmSource(String utmSource) {
        this.utmSource = utmSource;
    }

    public boolean hasUtmMedium(){
        return this.utmMedium != null && !this.utmMedium.isEmpty();
    }

    public String getUtmMedium() {
        return utmMedium;
    }

    public void setUtmMedium(String utmMedium) {
        this.utmMedium = utmMedium;
    }

    public boolean hasUtmCampaign(){
        return this.utmCampaign != null && !this.utmCampaign.isEmpty();
    }

    public String getUtmCampaign() {
        return utmCampaign;
    }

    public void setUtmCampaign(String utmCampaign) {
        this.utmCampaign = utmCampaign;
    }

    public boolean hasOs(){
        return this.os != null && !this.os.isEmpty();
    }

    public String getOs() {
        return os;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public long getStep() {
        return step;
    }

    public void setStep(long step) {
        this.step = step;
    }

    @Override
    public String toString() {
        // miniAppId and utmMedium do not appear in this output.
        return "StatsRequest{" +
                "type=" + type +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                ", utmSource=" + utmSource +
                ", utmCampaign=" + utmCampaign +
                ", os=" + os +
                ", step=" + step +
                '}';
    }

    public Map<String, String> getAdditionalParams() {
        // A new map is built per call, so callers may change it without affecting this request.
        // Its iteration order is unspecified.
        Map<String, String> params = new HashMap<>();
        // type must be set first, because a null type throws NullPointerException here. For
        // example, ACCESS_TRAFFIC with utmSource "abc", utmMedium "" and os null gives
        // {utmSource=abc}, while AGE gives an empty map whatever the filters hold.
        if (this.type.equals(StatsType.ACCESS_TRAFFIC)) {
            if (this.hasUtmSource()){
                params.put("utmSource", this.utmSource);
            }
            if (this.hasUtmCampaign()) {
                params.put("utmCampaign", this.utmCampaign);
            }
            if(this.hasUtmMedium()){
                params.put("utmMedium", this.utmMedium);
            }
            if (this.hasOs()) {
                params.put("os", this.os);
            }
        }
        return params;
    }
}
