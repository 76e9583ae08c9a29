/*
 * Mutable data holder for an offset string, its tracking strings and a numeric offset value.
 */
package com.quadeno.zalo.zmediaplayer.ads.model;

import java.util.List;

public class EventProgressObject {

    /**
     * Starts as an empty string rather than null.
     */
    public String offset = "";
    public List<String> tracking;
    public double valueOffset;

}
