/*
 * Checks how MediaLoadControl decides whether to keep loading and when to start playback, first
 * from a BufferConfig and then from a percentage of the media duration, including replacing the
 * config on a control that is already in use.
 */
package com.quadeno.zalo.zmediaplayer.control;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.android.exoplayer2.C;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MediaLoadControlTest {

    /**
     * Asks shouldContinueLoading at playback position 0 and speed 1f, converting the buffered
     * milliseconds to the microseconds ExoPlayer expects; true means the control wants more data.
     */
    private static boolean loads(MediaLoadControl control, long bufferedMs) {
        return control.shouldContinueLoading(0, C.msToUs(bufferedMs), 1f);
    }

    @Test
    public void buffersWithinTheConfiguredLimits() {
        // With these arguments loading goes on at 1000 ms buffered and stops at 4000 ms, while
        // playback may start at 2000 ms but not at 1500 ms.
        MediaLoadControl control = new MediaLoadControl(new BufferConfig(0, 2000, 4000));
        assertTrue(loads(control, 1000));
        assertFalse(loads(control, 4000));
        // a minimum under ExoPlayer's 2.5 s start threshold starts playback at the minimum
        assertTrue(control.shouldStartPlayback(C.msToUs(2000), 1f, false, C.TIME_UNSET));
        assertFalse(control.shouldStartPlayback(C.msToUs(1500), 1f, false, C.TIME_UNSET));

        // The two-argument config replaces the old one on the live control, moving the stop point
        // to 8000 ms.
        control.setBufferConfig(new BufferConfig(0, 8000));
        assertTrue(loads(control, 6000));
        assertFalse(loads(control, 8000));
    }

    @Test
    public void percentBufferFollowsTheDuration() {
        MediaLoadControl control = new MediaLoadControl(10);
        // ExoPlayer's defaults until the duration is known
        assertTrue(loads(control, 30000));
        // 10 percent of a 60000 ms duration is 6000 ms, so 5000 ms buffered keeps loading and 6000
        // ms stops it.
        control.setBufferByPercentDuration(60000);
        assertTrue(loads(control, 5000));
        assertFalse(loads(control, 6000));
        // a config without a percent ignores durations
        control.setBufferConfig(new BufferConfig(0, 2000));
        control.setBufferByPercentDuration(600000);
        // Had the percent still applied, 10 percent of 600000 ms would keep loading at 2000 ms; it
        // stops because the config's 2000 ms limit wins.
        assertFalse(loads(control, 2000));
    }
}
