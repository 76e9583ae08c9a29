/*
 * Listens to its own holder from construction on, so internalHolder is set in surfaceCreated and
 * cleared in surfaceDestroyed; size and format changes leave it as is.
 */
package com.quadeno.zalo.zmediaplayer.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * The SurfaceView the Android media player draws on. getInternalHolder is its holder while the
 * surface exists, else null.
 */
public class ZSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    private SurfaceHolder internalHolder;

    public ZSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Registering in the constructor means the first surfaceCreated is never missed.
        getHolder().addCallback(this);
    }

    public SurfaceHolder getInternalHolder() {
        return internalHolder;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        internalHolder = holder;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        internalHolder = null;
    }
}
