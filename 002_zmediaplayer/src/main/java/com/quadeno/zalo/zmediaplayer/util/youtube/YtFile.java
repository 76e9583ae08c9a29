/*
 * Holds a Format and a stream URL in final fields, set once by the package-private constructor, so
 * only code in this package creates instances.
 */
package com.quadeno.zalo.zmediaplayer.util.youtube;

/**
 * One stream of a video: its format and URL.
 */
public class YtFile {

    private final Format format;
    private final String url;

    YtFile(Format format, String url) {
        this.format = format;
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public Format getFormat() {
        return format;
    }

    @Override
    public String toString() {
        return "YtFile{format=" + format + ", url=" + url + "}";
    }
}
