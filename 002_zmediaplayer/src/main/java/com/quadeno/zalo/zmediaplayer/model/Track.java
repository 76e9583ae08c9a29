/*
 * Mutable description of a track by type, index and number of child tracks, all 0 until set.
 * Setters return this so calls can be chained.
 */
package com.quadeno.zalo.zmediaplayer.model;

public class Track {

    private int type;
    private int trackIndex;
    private int totalChildTrack;

    public int getTotalChildTrack() {
        return totalChildTrack;
    }

    public Track setTotalChildTrack(int totalChildTrack) {
        this.totalChildTrack = totalChildTrack;
        return this;
    }

    public int getType() {
        return type;
    }

    public Track setType(int type) {
        this.type = type;
        return this;
    }

    public int getTrackIndex() {
        return trackIndex;
    }

    public Track setTrackIndex(int trackIndex) {
        this.trackIndex = trackIndex;
        return this;
    }
}
