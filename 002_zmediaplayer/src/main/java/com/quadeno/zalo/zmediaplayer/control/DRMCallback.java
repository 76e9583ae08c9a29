package com.quadeno.zalo.zmediaplayer.control;

import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.quadeno.zalo.zmediaplayer.util.LogHelper;

/**
 * Only logs DRM session events. Errors are logged with their exception and are not rethrown or
 * acted on here.
 */
public class DRMCallback implements DefaultDrmSessionManager.EventListener {

    private final String TAG = "DRMCallback";

    @Override
    public void onDrmKeysLoaded() {
        LogHelper.d(TAG, "onDrmKeysLoaded");
    }

    @Override
    public void onDrmSessionManagerError(Exception e) {
        LogHelper.e(TAG, "onDrmSessionManagerError", e);
    }

    @Override
    public void onDrmKeysRestored() {
        LogHelper.d(TAG, "onDrmKeysRestored");
    }

    @Override
    public void onDrmKeysRemoved() {
        LogHelper.d(TAG, "onDrmKeysRemoved");
    }
}
