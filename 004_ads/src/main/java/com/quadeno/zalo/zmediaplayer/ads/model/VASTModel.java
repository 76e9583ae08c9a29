/*
 * Filled by VASTProcessor.process across the wrapper chain, outer ad first. List URLs accumulate
 * in that order, while each single value is overwritten by every later ad that has it, so the
 * innermost ad's wins.
 */
package com.quadeno.zalo.zmediaplayer.ads.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One linear ad as VASTProcessor read it, with the URLs of its wrappers merged in. The lists are
 * live and filled by the processor.
 */
public class VASTModel {

    /**
     * Keys exist only for events that some Tracking element named, so get returns null for the
     * others; closeLinear arrives here as close.
     */
    private final HashMap<TRACKING_EVENTS_TYPE, List<String>> trackingUrls = new HashMap<>();
    private final List<String> impressions = new ArrayList<>();
    private final List<String> errorUrls = new ArrayList<>();
    private final List<VASTMediaFile> mediaFiles = new ArrayList<>();
    private final VideoClicks videoClicks = new VideoClicks();
    /**
     * HH:MM:SS or HH:MM:SS.mmm; the skip offset may also be a percentage such as "25%".
     */
    private String duration;
    /**
     * Raw attribute text of the first Linear that has a skipoffset; null when no ad had one.
     */
    private String skipOffset;
    /**
     * Set only when process returns ERROR_NONE; null after any error.
     */
    private String pickedMediaFileURL;

    public HashMap<TRACKING_EVENTS_TYPE, List<String>> getTrackingUrls() {
        return trackingUrls;
    }

    public List<String> getImpressions() {
        return impressions;
    }

    public List<String> getErrorUrl() {
        return errorUrls;
    }

    public List<VASTMediaFile> getMediaFiles() {
        return mediaFiles;
    }

    public VideoClicks getVideoClicks() {
        return videoClicks;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getSkipOffset() {
        return skipOffset;
    }

    public void setSkipOffset(String skipOffset) {
        this.skipOffset = skipOffset;
    }

    public String getPickedMediaFileURL() {
        return pickedMediaFileURL;
    }

    public void setPickedMediaFileURL(String pickedMediaFileURL) {
        this.pickedMediaFileURL = pickedMediaFileURL;
    }
}
