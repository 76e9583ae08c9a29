/*
 * Filled by VASTProcessor: click-tracking URLs add up across wrappers, outer first, and blank ones
 * are skipped. The click-through is replaced by each ad that has one and stays null if none does.
 */
package com.quadeno.zalo.zmediaplayer.ads.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The VideoClicks of a linear ad: one click-through URL and the click-tracking URLs of the ad and
 * of the wrappers around it.
 */
public class VideoClicks {

    private String clickThrough;
    private final List<String> clickTracking = new ArrayList<>();

    public String getClickThrough() {
        return clickThrough;
    }

    public void setClickThrough(String clickThrough) {
        this.clickThrough = clickThrough;
    }

    public List<String> getClickTracking() {
        return clickTracking;
    }
}
