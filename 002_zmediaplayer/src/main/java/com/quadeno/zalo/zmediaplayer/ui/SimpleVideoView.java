/*
 * Builds a video display that inflates a fixed layout, places a freshly made SurfaceView or
 * TextureView at the back of its aspect-ratio content frame, and routes the wrapped player's
 * internal SimpleExoPlayer output into that surface. The constructor runs inflateView, which reads
 * the surface_type attribute, finds the inherited contentFrame, shutterView and rootView, and
 * creates the first surface. The private surfaceView field is shared by every method:
 * setSurfaceType replaces it and rebinds a player already set, setPlayer binds a new player to it,
 * and frame capture and visibility act on it.
 */
package com.quadeno.zalo.zmediaplayer.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.CaptionStyleCompat;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.quadeno.zalo.zmediaplayer.Player;
import com.quadeno.zalo.zmediaplayer.R;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class SimpleVideoView extends BaseVideoView {

	final String TAG = "SimpleVideoView";
	/**
	 * Holds the current video surface: a TextureView, a SurfaceView, or null when the type is none
	 * or the layout has no content frame.
	 */
	private View surfaceView;

	public SimpleVideoView(Context context) {
		this(context, null);
	}

	public SimpleVideoView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * The other two constructors end here with null attributes and style 0, so a view made in code
	 * keeps every default.
	 */
	public SimpleVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		inflateView(context, attrs);
	}

	@Override
	public void setSubtitleSize(int unit, float size) {

	}

	@Override
	public void setSubtitleStyle(CaptionStyleCompat captionStyle) {

	}

	private void inflateView(Context context, AttributeSet attrs) {
		int playerLayoutId = R.layout.simple_view;

		// Only the surface type can be overridden from XML; the resize mode always starts as fit.
		int surfaceType = SURFACE_TYPE_SURFACE_VIEW;
		int resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT;

		if (attrs != null) {
			TypedArray a = context.getTheme().obtainStyledAttributes(
					attrs, R.styleable.SimpleVideoView, 0, 0);
			try {
				surfaceType = a.getInt(R.styleable.SimpleVideoView_surface_type, surfaceType);
			} finally {
				// Recycling in finally returns the TypedArray even when reading the attribute
				// throws.
				a.recycle();
			}
		}

		LayoutInflater.from(context).inflate(playerLayoutId, this);

		contentFrame = (AspectRatioFrameLayout) findViewById(R.id.exo_content_frame);
		// Without a content frame no surface is created, so surfaceView stays null and the frame
		// getter returns null.
		if (contentFrame != null) {
			setResizeModeRaw(contentFrame, resizeMode);
			setSurfaceType(surfaceType);
		}
		shutterView = findViewById(R.id.exo_shutter);
		rootView = (FrameLayout) findViewById(R.id.root_view);
	}

	@Override
	public void setSurfaceType(int surfaceType) {
		// An earlier surface leaves the frame; a player already set moves to the new one below.
		if (contentFrame != null && surfaceView != null) {
			contentFrame.removeView(surfaceView);
		}
		// 0 = no surface, 2 = texture view, anything else = surface view
		if (contentFrame == null || surfaceType == SURFACE_TYPE_NONE) {
			surfaceView = null;
		} else {
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

			// TextureView arrived in API 14, so older devices always get a SurfaceView whatever
			// type was asked for.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				surfaceView = (surfaceType == SURFACE_TYPE_TEXTURE_VIEW)
						? new TextureView(getContext()) : new SurfaceView(getContext());
			} else {
				surfaceView = new SurfaceView(getContext());
			}
			surfaceView.setLayoutParams(params);
			// Index 0 puts the surface behind any other child of the frame, so views drawn over
			// the video stay on top.
			contentFrame.addView(surfaceView, 0);
		}
		// With no surface the internal player's video output is cleared rather than left pointing
		// at the removed view.
		SimpleExoPlayer internalPlayer = player == null ? null : (SimpleExoPlayer) player.getInternalPlayer();
		if (internalPlayer != null) {
			if (surfaceView instanceof TextureView) {
				internalPlayer.setVideoTextureView((TextureView) surfaceView);
			} else if (surfaceView instanceof SurfaceView) {
				internalPlayer.setVideoSurfaceView((SurfaceView) surfaceView);
			} else {
				internalPlayer.clearVideoSurface();
			}
		}
	}

	@Override
	public Bitmap getCurrentFrame() {
		// Only a TextureView can return its content as a Bitmap, so a SurfaceView or no surface
		// yields null.
		if (surfaceView instanceof TextureView) {
			return ((TextureView) surfaceView).getBitmap();
		} else {
			return null;
		}
	}

	@Override
	public Bitmap getCurrentFrame(int width, int height, Bitmap.Config config) {
		return null;
	}

	@Override
	public void setPlayer(Player player) {
		// Setting the same player again would register its listeners twice, so it returns at once.
		if (this.player == player) {
			return;
		}
		if (this.player != null) {
			this.player.removeEventMediaListener(componentListener);
			SimpleExoPlayer previousInternalPlayer = (SimpleExoPlayer) this.player.getInternalPlayer();
			if (previousInternalPlayer != null) {
				previousInternalPlayer.removeVideoListener(componentListener);
				previousInternalPlayer.removeListener(componentListener);
				// Clearing the old player's surface stops it drawing into the view that the new
				// player is about to use.
				previousInternalPlayer.setVideoSurface(null);
			}
		}
		this.player = player;

		if (shutterView != null) {
			// The shutter is made visible on every player change, including a change to null.
			shutterView.setVisibility(View.VISIBLE);
		}

		if (player != null) {
			SimpleExoPlayer newInternalPlayer = (SimpleExoPlayer) this.player.getInternalPlayer();
			if (newInternalPlayer != null) {
				// When surfaceView is null the new player simply gets no surface, unlike
				// setSurfaceType, which clears it.
				if (surfaceView instanceof TextureView) {
					newInternalPlayer.setVideoTextureView((TextureView) surfaceView);
				} else if (surfaceView instanceof SurfaceView) {
					newInternalPlayer.setVideoSurfaceView((SurfaceView) surfaceView);
				}
				newInternalPlayer.addVideoListener(componentListener);
				newInternalPlayer.addListener(componentListener);
			}
			// The logger and media listener go on the wrapper even when it has no internal player.
			player.addEventLogger(eventLogger);
			player.addEventMediaListener(componentListener);
			if (playbackControlView != null) {
				playbackControlView.setPlayer(player);
			}
		} else if (playbackControlView != null) {
			// The controls let go of the detached player too.
			playbackControlView.setPlayer(null);
		}
	}

	@Override
	public void hideSurfaceViewVideo() {
		if (surfaceView != null) {
			// INVISIBLE keeps the surface's layout space, so the frame does not resize while the
			// video is hidden.
			surfaceView.setVisibility(INVISIBLE);
		}
	}

	@Override
	public void showSurfaceViewVideo() {
		if (surfaceView != null) {
			surfaceView.setVisibility(VISIBLE);
		}
	}

	@Override
	public void setVideoThumb(Bitmap thumb) {

	}

	@Override
	public void setVideoThumbFromUrl(String imageUrl, GetImageCompleteListener imageCompleteListener) {

	}

	@Override
	public void setResizeMode(int resizeMode) {
		setResizeModeRaw(contentFrame, resizeMode);
	}
}
