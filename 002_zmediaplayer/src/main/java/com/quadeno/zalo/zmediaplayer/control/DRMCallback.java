/*
 * Listens to ExoPlayer DRM session events and only writes them to the log: keys loaded, restored
 * and removed at debug level, and session manager errors at error level with the exception
 * attached. It keeps no state and does not change playback.
 */
package com.quadeno.zalo.zmediaplayer.control;

import com.google.android.exoplayer2.drm.DrmSessionEventListener;
import com.google.android.exoplayer2.source.MediaSource;
import com.quadeno.zalo.zmediaplayer.util.LogHelper;

public class DRMCallback implements DrmSessionEventListener {

    private final String TAG = "DRMCallback";

    @Override
    public void onDrmKeysLoaded(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId) {
        LogHelper.d(TAG, "onDrmKeysLoaded");
    }

    @Override
    public void onDrmSessionManagerError(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, Exception e) {
        LogHelper.e(TAG, "onDrmSessionManagerError", e);
    }

    @Override
    public void onDrmKeysRestored(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId) {
        LogHelper.d(TAG, "onDrmKeysRestored");
    }

    @Override
    public void onDrmKeysRemoved(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId) {
        LogHelper.d(TAG, "onDrmKeysRemoved");
    }
}
