/*
 * Holds the parsed fields of one VAST non-linear creative as plain mutable properties, each null,
 * zero or false until set. VASTNonLinearPicker reads width and height to rank candidates by area,
 * and uses staticResource, creativeType and htmlResource to decide which one to return.
 */
package com.quadeno.zalo.zmediaplayer.ads.model;

public class VASTNonLinear {

    private String id;
    private int width;
    private int height;
    private boolean scalable;
    private boolean maintainAspectRatio;
    private String urlNonLinearClickThrough;
    /**
     * The picker prefers a candidate whose value is non-empty, unless its creativeType is the
     * Flash type.
     */
    private String staticResource;
    /**
     * Used by the picker only as a fallback when no candidate has a usable static resource; the
     * closest-area HTML candidate wins.
     */
    private String htmlResource;
    /**
     * Compared case-insensitively with the Flash MIME type; the picker reads it whenever
     * staticResource is non-empty, so it must be set in that case.
     */
    private String creativeType;

    public VASTNonLinear() {
    }

    public String getHtmlResource() {
        return htmlResource;
    }

    public void setHtmlResource(String htmlResource) {
        this.htmlResource = htmlResource;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public boolean isScalable() {
        return scalable;
    }

    public void setScalable(boolean scalable) {
        this.scalable = scalable;
    }

    public boolean isMaintainAspectRatio() {
        return maintainAspectRatio;
    }

    public void setMaintainAspectRatio(boolean maintainAspectRatio) {
        this.maintainAspectRatio = maintainAspectRatio;
    }

    public String getStaticResource() {
        return staticResource;
    }

    public void setStaticResource(String staticResource) {
        this.staticResource = staticResource;
    }

    public String getCreativeType() {
        return creativeType;
    }

    public void setCreativeType(String creativeType) {
        this.creativeType = creativeType;
    }

    public String getUrlNonLinearClickThrough() {
        return urlNonLinearClickThrough;
    }

    public void setUrlNonLinearClickThrough(String urlNonLinearClickThrough) {
        this.urlNonLinearClickThrough = urlNonLinearClickThrough;
    }

}
