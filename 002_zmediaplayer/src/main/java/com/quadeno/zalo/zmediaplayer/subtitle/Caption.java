/*
 * Holds one caption's start and end times, text, region and style. Content starts empty and the
 * other fields start null.
 */
package com.quadeno.zalo.zmediaplayer.subtitle;

public class Caption {

    public Time start;
    public Time end;
    public String content;
    public Region region;
    public Style style;

    public Caption(){
        content = "";
    }

}
