/*
 * Plain holder that FormatSRT.parseFile fills and toFile reads; its TreeMap keeps the captions in
 * playing order.
 */
package com.quadeno.zalo.zmediaplayer.subtitle;

import java.util.TreeMap;

/**
 * A parsed timed text file: its captions keyed and sorted by start time in milliseconds, and the
 * url it was loaded from.
 */
public class TimedTextObject {

    public TreeMap<Integer, Caption> captions = new TreeMap<>();
    public String url;
}
