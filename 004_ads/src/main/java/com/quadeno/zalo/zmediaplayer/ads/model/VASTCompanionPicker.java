/*
 * Picks the companion ad whose pixel area is closest to a target width times height.
 */
package com.quadeno.zalo.zmediaplayer.ads.model;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class VASTCompanionPicker {

    private int width;
    private int height;
    private int adsArea;


    public VASTCompanionPicker(int width, int height) {
        this.width = width;
        this.height = height;
        this.adsArea = width * height;
    }


    /**
     * Sorts the caller's list in place and returns its first entry, or null for null or empty
     * input. Example: target 300x250 (75000) with 320x50 (16000, off by 59000) and 300x300 (90000,
     * off by 15000) returns 300x300.
     */
    public VASTCompanion pickCompanionAds(List<VASTCompanion> vastCompanions) {
        if (vastCompanions == null || vastCompanions.size() == 0) {
            return null;
        }

        Collections.sort(vastCompanions, new AreaComparator());

        return vastCompanions.get(0);

    }


    /**
     * Collections.sort is stable, so candidates with equal distance keep their input order and the
     * earliest wins.
     */
    private class AreaComparator implements Comparator<VASTCompanion> {

        @Override
        public int compare(VASTCompanion obj1, VASTCompanion obj2) {

            int obj1Area = obj1.getWidth() * obj1.getHeight();
            int obj2Area = obj2.getWidth() * obj2.getHeight();

            int obj1Diff = Math.abs(obj1Area - adsArea);
            int obj2Diff = Math.abs(obj2Area - adsArea);

            if (obj1Diff < obj2Diff) {
                return -1;
            } else if (obj1Diff > obj2Diff) {
                return 1;
            } else {
                return 0;
            }
        }

    }
}
