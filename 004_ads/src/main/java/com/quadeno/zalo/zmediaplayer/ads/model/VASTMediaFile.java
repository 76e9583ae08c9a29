/*
 * Immutable value that VASTProcessor builds from each MediaFile element. The type is an empty
 * string when the attribute is absent, and width and height are 0 when missing or not integers.
 * DefaultMediaPicker filters on the type and multiplies the size into an area.
 */
package com.quadeno.zalo.zmediaplayer.ads.model;

/**
 * One MediaFile of a linear ad: its URL (the element's text), MIME type and size.
 */
public class VASTMediaFile {

    private final String value;
    private final String type;
    private final int width;
    private final int height;

    public VASTMediaFile(String value, String type, int width, int height) {
        this.value = value;
        this.type = type;
        this.width = width;
        this.height = height;
    }

    public String getValue() {
        return value;
    }

    public String getType() {
        return type;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
