/*
 * Wraps one of two renderers chosen at inflate time by PlayerFactory.isJellyBeanLater: on that
 * path a NewSimpleExoPlayerView is built inside the layout and surface type, subtitles, artwork,
 * frame capture and resize mode are passed to it; otherwise a layout with a ZSurfaceView is
 * inflated and subtitles are drawn here in a TextView. Only one of exoPlayerView and surfaceView
 * is ever set, so the overrides null-check both and act on whichever exists. setPlayer reads the
 * same flag again to pick how to bind the player, so inflation and binding must agree on it.
 */
package com.quadeno.zalo.zmediaplayer.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.CaptionStyleCompat;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.quadeno.zalo.zmediaplayer.Player;
import com.quadeno.zalo.zmediaplayer.PlayerFactory;
import com.quadeno.zalo.zmediaplayer.R;
import com.quadeno.zalo.zmediaplayer.subtitle.Caption;
import com.quadeno.zalo.zmediaplayer.subtitle.SubTitleRenderCallback;
import com.quadeno.zalo.zmediaplayer.util.LogHelper;

public class VideoView extends BaseVideoView {
	final String TAG = "VideoView";

	/**
	 * Set only on the isJellyBeanLater path.
	 */
	private NewSimpleExoPlayerView exoPlayerView;
	/**
	 * Set only on the fallback path.
	 */
	private ZSurfaceView surfaceView;
	/**
	 * Looked up only when a player is set on the fallback path, so subtitle size or style applied
	 * before that does not reach it.
	 */
	private TextView subtitleView;

	public VideoView(Context context) {
		this(context, null);
	}

	public VideoView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public VideoView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		inflateView(context, attrs);
	}

	@Override
	public void setSurfaceType(int surfaceType) {
		if (exoPlayerView != null) {
			exoPlayerView.setSurfaceType(surfaceType);
		}
	}

	@Override
	public void setSubtitleSize(int unit, float size) {
		if (exoPlayerView != null) {
			exoPlayerView.setSubtitleSize(unit, size);
		}
		if (subtitleView != null) {
			// Size goes to whichever renderer exists; the TextView uses the same unit, such as sp,
			// as the exo view.
			subtitleView.setTextSize(unit, size);
		}
	}

	@Override
	public void setSubtitleStyle(CaptionStyleCompat captionStyle) {
		if (exoPlayerView != null) {
			exoPlayerView.setSubtitleStyle(captionStyle);
		}
		if (subtitleView != null) {
			setNativeSubtitleStyle(captionStyle);
		}
	}

	/**
	 * Only the foreground and background colours of the caption style are carried over to the
	 * TextView.
	 */
	private void setNativeSubtitleStyle(CaptionStyleCompat captionStyle) {
		subtitleView.setTextColor(captionStyle.foregroundColor);
		subtitleView.setBackgroundColor(captionStyle.backgroundColor);
	}

	private void inflateView(Context context, AttributeSet attrs) {
		// Defaults to a texture view, unlike SimpleVideoView, when the XML gives no surface_type.
		int surfaceType = SURFACE_TYPE_TEXTURE_VIEW;

		if (attrs != null) {
			TypedArray a = context.getTheme().obtainStyledAttributes(
					attrs, R.styleable.VideoView, 0, 0);
			try {
				surfaceType = a.getInt(R.styleable.VideoView_surface_type, surfaceType);
			} finally {
				a.recycle();
			}
		}
		if (PlayerFactory.isJellyBeanLater) {
			LayoutInflater.from(context).inflate(R.layout.exo_view, this);
			FrameLayout playerView = (FrameLayout) findViewById(R.id.player_view);

			// Built in code and given MATCH_PARENT so it fills the player_view container it is
			// added to.
			exoPlayerView = new NewSimpleExoPlayerView(getContext());
			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			exoPlayerView.setLayoutParams(lp);
			exoPlayerView.setFocusable(true);
			exoPlayerView.setUseArtwork(true);
			playerView.addView(exoPlayerView);

			// The content frame comes from the child exo view rather than from the inflated
			// layout.
			contentFrame = (AspectRatioFrameLayout) exoPlayerView.getContentFrame();
			exoPlayerView.setSurfaceType(surfaceType);
		} else {
			LayoutInflater.from(context).inflate(R.layout.android_media_view, this);
			surfaceView = (ZSurfaceView) findViewById(R.id.surfView);
			contentFrame = (AspectRatioFrameLayout) findViewById(R.id.content_frame);
		}
		// Both layouts are expected to hold root_view, so rootView is set on either path.
		rootView = (FrameLayout) findViewById(R.id.root_view);
	}

	@Override
	public void setPlayer(Player player) {
		if (this.player == player) {
			return;
		}
		LogHelper.i(getClass().getSimpleName(), "setPlayer ", player);
		this.player = player;

		// A null player is stored and the method returns before touching views, listeners or
		// controls.
		if (player == null) {
			return;
		}

		if (PlayerFactory.isJellyBeanLater) {
			exoPlayerView.setPlayer((SimpleExoPlayer) player.getInternalPlayer());
			if (exoPlayerView.getVideoSurfaceView() != null) {
				// A texture surface is handed to the wrapper's attach along with the content frame
				// and the texture view's id; any other surface is treated as a SurfaceView and set
				// straight on the internal player.
				if (exoPlayerView.getVideoSurfaceView() instanceof AspectRatioTextureView) {
					player.attach(getContext(), exoPlayerView.getContentFrame(),
							0, R.id.sdk_texture_view);
				} else {
					((SimpleExoPlayer) player.getInternalPlayer())
							.setVideoSurfaceView((SurfaceView) exoPlayerView.getVideoSurfaceView());
				}
			}
		} else {
			player.setSurfaceView(surfaceView);
			// The subtitle view is found here, and the callback registered next lets the player
			// push captions into it.
			subtitleView = (TextView) findViewById(R.id.offLine_subtitleText);
			player.setSubTitleRenderCallback(subtitleRenderCallback());
		}

		player.addEventLogger(eventLogger);
		player.addEventMediaListener(componentListener);
		if (playbackControlView != null) {
			playbackControlView.setPlayer(player);
		}
	}

	private SubTitleRenderCallback subtitleRenderCallback() {
		return new SubTitleRenderCallback() {
			@Override
			public void onTimedText(Caption text) {
				if (subtitleView == null) {
					return;
				}
				// A null caption hides the line; otherwise its content is parsed as HTML, so
				// markup such as italics shows as styled text.
				if (text == null) {
					subtitleView.setVisibility(INVISIBLE);
				} else {
					subtitleView.setText((Html.fromHtml(text.content)));
					subtitleView.setVisibility(VISIBLE);
				}
			}

			@Override
			public void hideSubTitle() {
				if (subtitleView == null) {
					return;
				}
				// The text is cleared as well as hidden, so a later show cannot briefly display
				// the old caption.
				subtitleView.setText("");
				subtitleView.setVisibility(INVISIBLE);
			}
		};
	}

	@Override
	public void hideSurfaceViewVideo() {
		// Both renderers are covered, because only one of them exists on a given device.
		if (exoPlayerView != null && exoPlayerView.getVideoSurfaceView() != null) {
			exoPlayerView.getVideoSurfaceView().setVisibility(INVISIBLE);
		}
		if (surfaceView != null) {
			surfaceView.setVisibility(INVISIBLE);
		}
	}

	@Override
	public void showSurfaceViewVideo() {
		if (exoPlayerView != null && exoPlayerView.getVideoSurfaceView() != null) {
			exoPlayerView.getVideoSurfaceView().setVisibility(VISIBLE);
		}
		if (surfaceView != null) {
			surfaceView.setVisibility(VISIBLE);
		}
	}

	@Override
	public Bitmap getCurrentFrame() {
		// Frame capture needs the exo view; the fallback path always returns null.
		return exoPlayerView != null ? exoPlayerView.getCurrentFrame() : null;
	}

	@Override
	public Bitmap getCurrentFrame(int width, int height, Bitmap.Config config) {
		return exoPlayerView != null ? exoPlayerView.getCurrentFrame(width, height, config) : null;
	}

	@Override
	public void setVideoThumb(Bitmap thumb) {
		if (exoPlayerView != null) {
			// Artwork is set only on the exo view path; the fallback ignores it.
			exoPlayerView.setDefaultArtwork(thumb);
		}
	}

	@Override
	public void setVideoThumbFromUrl(String imageUrl, GetImageCompleteListener imageCompleteListener) {
		if (exoPlayerView != null) {
			exoPlayerView.setArtworkFromUrl(imageUrl, imageCompleteListener);
		}
	}

	@Override
	public void setResizeMode(int resizeMode) {
		// Resize mode reaches only the exo view; on the fallback path the call has no effect.
		if (exoPlayerView != null) {
			exoPlayerView.setResizeMode(resizeMode);
		}
	}
}
