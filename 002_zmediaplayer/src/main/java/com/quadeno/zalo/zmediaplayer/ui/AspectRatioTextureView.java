/*
 * Keeps its own SurfaceTextureListener installed for good and wraps whatever listener callers set:
 * the constructor hands the inner listener to the superclass, while the overridden setter and
 * getter only store and return the outside one. Each callback updates mSurfaceAvailable before
 * forwarding, so an outside listener already sees the new value.
 */
package com.quadeno.zalo.zmediaplayer.ui;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.TextureView;

/**
 * The TextureView a player attaches to. {@link #mSurfaceAvailable} tells whether its surface
 * exists; it stays right whatever listener the player sets, which is told on as usual.
 */
public class AspectRatioTextureView extends TextureView {
    public boolean mSurfaceAvailable;
    private SurfaceTextureListener listener;

    public AspectRatioTextureView(Context context) {
        this(context, null);
    }

    public AspectRatioTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setSurfaceTextureListener(new SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                mSurfaceAvailable = true;
                if (listener != null) listener.onSurfaceTextureAvailable(surface, width, height);
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                if (listener != null) listener.onSurfaceTextureSizeChanged(surface, width, height);
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                mSurfaceAvailable = false;
                // With no outside listener this returns true, which lets the TextureView release
                // the SurfaceTexture itself; otherwise the outside listener's answer decides.
                return listener == null || listener.onSurfaceTextureDestroyed(surface);
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                if (listener != null) listener.onSurfaceTextureUpdated(surface);
            }
        });
    }

    @Override
    public void setSurfaceTextureListener(SurfaceTextureListener listener) {
        // Does not call super, so the inner listener is never replaced and mSurfaceAvailable keeps
        // tracking the surface; passing null only stops forwarding.
        this.listener = listener;
    }

    @Override
    public SurfaceTextureListener getSurfaceTextureListener() {
        return listener;
    }
}
