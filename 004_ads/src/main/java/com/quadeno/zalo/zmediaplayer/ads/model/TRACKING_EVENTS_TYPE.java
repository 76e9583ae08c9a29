/*
 * Constant names must equal the VAST event attribute, since VASTProcessor maps it with valueOf.
 */
package com.quadeno.zalo.zmediaplayer.ads.model;

/**
 * The linear tracking events the ad view reports, named as in the VAST "event" attribute.
 */
public enum TRACKING_EVENTS_TYPE {
    start, firstQuartile, midpoint, thirdQuartile, complete, pause, resume, close
}
