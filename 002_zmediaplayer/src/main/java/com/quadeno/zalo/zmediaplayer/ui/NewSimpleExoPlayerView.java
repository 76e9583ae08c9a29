/*
 * Stacks three full-size children, video frame first, artwork second and subtitles last, so each
 * later one draws over the earlier. setSurfaceType fills the frame with a surface, setPlayer
 * registers this view as the player's text output and video listener, and onRenderedFirstFrame
 * hides the artwork. The firstFrameRendered flag ties these together: it is cleared on each new
 * player, set on its first frame, and read by setDefaultArtwork to decide whether the image may
 * show. A frame can also be copied back from a texture surface.
 */
package com.quadeno.zalo.zmediaplayer.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.CaptionStyleCompat;
import com.google.android.exoplayer2.ui.SubtitleView;
import com.google.android.exoplayer2.video.VideoListener;
import com.quadeno.zalo.zmediaplayer.R;
import com.quadeno.zalo.zmediaplayer.util.LogHelper;

import java.io.InputStream;
import java.net.URL;

/**
 * The ExoPlayer view that {@link VideoView} holds: the video surface in an aspect-ratio frame, the
 * artwork over it until the first frame, and the player's subtitles on top. A texture surface is an
 * {@link AspectRatioTextureView} with the id sdk_texture_view, which the player attaches to.
 */
public class NewSimpleExoPlayerView extends FrameLayout implements VideoListener {
    private final AspectRatioFrameLayout contentFrame;
    private final ImageView artworkView;
    private final SubtitleView subtitleView;
    private View surfaceView;
    private SimpleExoPlayer player;
    private boolean useArtwork;
    private boolean firstFrameRendered;

    public NewSimpleExoPlayerView(Context context) {
        super(context);
        contentFrame = new AspectRatioFrameLayout(context);
        addView(contentFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        artworkView = new ImageView(context);
        artworkView.setVisibility(GONE);
        addView(artworkView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        subtitleView = new SubtitleView(context);
        addView(subtitleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public View getContentFrame() {
        return contentFrame;
    }

    public View getVideoSurfaceView() {
        return surfaceView;
    }

    /**
     * Replaces any earlier surface; a type that is neither texture nor none gets a plain
     * SurfaceView.
     */
    public void setSurfaceType(int surfaceType) {
        if (surfaceView != null) {
            contentFrame.removeView(surfaceView);
        }
        if (surfaceType == BaseVideoView.SURFACE_TYPE_TEXTURE_VIEW) {
            surfaceView = new AspectRatioTextureView(getContext());
            surfaceView.setId(R.id.sdk_texture_view);
        } else {
            surfaceView = surfaceType == BaseVideoView.SURFACE_TYPE_NONE ? null : new SurfaceView(getContext());
        }
        if (surfaceView != null) {
            // Index 0 keeps the surface below any other child the frame holds.
            contentFrame.addView(surfaceView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    public void setPlayer(SimpleExoPlayer player) {
        // Setting the same player again returns early, so listeners are not added twice and the
        // first-frame flag is not cleared.
        if (this.player == player) {
            return;
        }
        // The old player is detached first so it stops feeding subtitles and first-frame events to
        // this view.
        if (this.player != null) {
            this.player.removeTextOutput(subtitleView);
            this.player.removeVideoListener(this);
        }
        this.player = player;
        // Only the next setDefaultArtwork call reads this; the artwork's current visibility is
        // left as it is.
        firstFrameRendered = false;
        if (player != null) {
            player.addTextOutput(subtitleView);
            player.addVideoListener(this);
        }
    }

    @Override
    public void onRenderedFirstFrame() {
        firstFrameRendered = true;
        artworkView.setVisibility(GONE);
    }

    public void setSubtitleSize(int unit, float size) {
        subtitleView.setFixedTextSize(unit, size);
    }

    public void setSubtitleStyle(CaptionStyleCompat style) {
        subtitleView.setStyle(style);
    }

    public void setResizeMode(int resizeMode) {
        contentFrame.setResizeMode(resizeMode);
    }

    public void setUseArtwork(boolean useArtwork) {
        this.useArtwork = useArtwork;
    }

    /**
     * The artwork stands in for the video until the current player's first frame; set later, it
     * stays hidden.
     */
    public void setDefaultArtwork(Bitmap artwork) {
        artworkView.setImageBitmap(artwork);
        // The image is set even when it stays hidden; a null bitmap clears it and hides the view.
        artworkView.setVisibility(useArtwork && artwork != null && !firstFrameRendered ? VISIBLE : GONE);
    }

    /**
     * Loads the image off the main thread, then shows it and tells the listener (null on failure)
     * on the main thread.
     */
    public void setArtworkFromUrl(final String url, final BaseVideoView.GetImageCompleteListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                // try-with-resources closes the stream on every path; a failed download or an
                // undecodable image both leave bitmap null.
                try (InputStream in = new URL(url).openStream()) {
                    bitmap = BitmapFactory.decodeStream(in);
                } catch (Exception e) {
                    LogHelper.e("NewSimpleExoPlayerView", "artwork ", url, e);
                }
                final Bitmap artwork = bitmap;
                // Views may only be touched on the main thread, so the result is posted there; the
                // listener runs after setDefaultArtwork has applied it.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        setDefaultArtwork(artwork);
                        if (listener != null) {
                            listener.onGetImageComplete(artwork);
                        }
                    }
                });
            }
        }).start();
    }

    public Bitmap getCurrentFrame() {
        // Only a TextureView can copy its content to a bitmap, at the view's full size; a
        // SurfaceView or no surface gives null.
        return surfaceView instanceof TextureView ? ((TextureView) surfaceView).getBitmap() : null;
    }

    /**
     * The frame scaled down to fit in maxWidth x maxHeight, keeping its ratio.
     */
    public Bitmap getCurrentFrame(int maxWidth, int maxHeight, Bitmap.Config config) {
        // These checks avoid reading an unavailable surface and dividing by a zero width or height
        // below.
        if (!(surfaceView instanceof TextureView) || !((TextureView) surfaceView).isAvailable()
                || surfaceView.getWidth() == 0 || surfaceView.getHeight() == 0) {
            return null;
        }
        // Scale is the tighter of the two ratios, capped at 1 so frames are never enlarged: a
        // 1920x1080 surface into 480x480 gives min(0.25, 0.44) = 0.25, so 480x270. Math.max keeps
        // each side at least 1 pixel, as createBitmap rejects zero.
        float scale = Math.min(1f, Math.min((float) maxWidth / surfaceView.getWidth(), (float) maxHeight / surfaceView.getHeight()));
        return ((TextureView) surfaceView).getBitmap(Bitmap.createBitmap(Math.max(1, Math.round(surfaceView.getWidth() * scale)),
                Math.max(1, Math.round(surfaceView.getHeight() * scale)), config));
    }
}
