/*
 * Chooses one non-linear VAST creative for a slot of the given size. Candidates are sorted by how
 * close their area is to the slot area, then scanned in that order: the first with a usable static
 * resource wins, otherwise the first with HTML, otherwise the closest by area.
 */
package com.quadeno.zalo.zmediaplayer.ads.model;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class VASTNonLinearPicker {

    private int width;
    private int height;
    private int adsArea;

    public VASTNonLinearPicker(int width, int height) {

        this.width = width;
        this.height = height;
        this.adsArea = width * height;
    }


    /**
     * Sorts the caller's list in place. Example: slot 480x70 (33600), A 468x60 HTML only (off by
     * 5520), B 728x90 static image (off by 31920); A sorts first, but B is returned because a
     * static resource beats HTML.
     */
    public VASTNonLinear pickNonLinearAds(List<VASTNonLinear> vastNonLinears) {
        if (vastNonLinears == null || vastNonLinears.size() == 0) {
            return null;
        }

        Collections.sort(vastNonLinears, new AreaComparator());

        VASTNonLinear htmlNonLinear = null;
        for (VASTNonLinear vastNonLinear : vastNonLinears) {

            // A static resource counts as usable when non-empty and not Flash; creativeType is
            // read whenever staticResource is non-empty.
            if (!(vastNonLinear.getStaticResource() != null && vastNonLinear.getStaticResource().length() > 0 && !vastNonLinear.getCreativeType().equalsIgnoreCase("application/x-shockwave-flash"))) {

                if (htmlNonLinear == null && vastNonLinear.getHtmlResource() != null && vastNonLinear.getHtmlResource().length() > 0) {
                    htmlNonLinear = vastNonLinear;
                }

            } else {

                return vastNonLinear;
            }
        }
        if (htmlNonLinear != null) {
            return htmlNonLinear;
        }

        // Reached when no candidate has usable static or HTML content; the closest-area entry is
        // still returned.
        return vastNonLinears.get(0);
    }


    /**
     * Orders by absolute distance from the slot area; the stable sort keeps ties in input order.
     */
    private class AreaComparator implements Comparator<VASTNonLinear> {

        @Override
        public int compare(VASTNonLinear obj1, VASTNonLinear obj2) {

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
