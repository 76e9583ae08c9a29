/*
 * Serializable record of preloaded media: source and redirected URLs, local file path and size,
 * and a map of nested entries for HLS.
 */
package com.quadeno.zalo.zmediaplayer.model;

import java.io.Serializable;
import java.util.Map;

public class PreloadInfo implements Serializable{

    public String srcUrl;

    public String redirectedUrl;
    public String preloadFilePath;
    public long preloadSize;

    public boolean isHLS;
    public Map<String, PreloadInfo> subHLSInfo;
}
