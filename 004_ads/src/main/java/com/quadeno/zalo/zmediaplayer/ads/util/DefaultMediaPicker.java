/*
 * Picks in a single pass with no sorting; nothing is kept between calls but the screen area.
 */
package com.quadeno.zalo.zmediaplayer.ads.util;

import android.content.Context;
import android.util.DisplayMetrics;

import com.quadeno.zalo.zmediaplayer.ads.model.VASTMediaFile;
import com.quadeno.zalo.zmediaplayer.ads.processor.VASTMediaPicker;

import java.util.List;

/**
 * Picks, among the files MediaPlayer can play (MP4, 3GPP, WebM), the one whose area is closest to
 * the screen's; null when none fits.
 */
public class DefaultMediaPicker implements VASTMediaPicker {

    /**
     * Checked with String.matches, so the whole trimmed, lowercased type must fit: " Video/MP4 "
     * passes, but "video/mp4; codecs=x" does not.
     */
    private static final String SUPPORTED_TYPES = "video/(mp4|3gpp|webm)";
    private final int screenArea;

    public DefaultMediaPicker(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Measured once, in pixels; the product is the same in either orientation.
        screenArea = metrics.widthPixels * metrics.heightPixels;
    }

    @Override
    public VASTMediaFile pickVideo(List<VASTMediaFile> files) {
        VASTMediaFile picked = null;
        for (VASTMediaFile file : files) {
            if (file.getValue() == null || file.getValue().isEmpty() || file.getType() == null
                    || !file.getType().trim().toLowerCase().matches(SUPPORTED_TYPES)) {
                continue;
            }
            // Strict less-than keeps the earlier file on a tie. On a 1080x1920 screen (2073600),
            // 1280x720 is 1152000 off and 1920x1080 is 0 off, so the latter wins; a file missing
            // its size has area 0.
            if (picked == null || Math.abs(file.getWidth() * file.getHeight() - screenArea)
                    < Math.abs(picked.getWidth() * picked.getHeight() - screenArea)) {
                picked = file;
            }
        }
        return picked;
    }
}
