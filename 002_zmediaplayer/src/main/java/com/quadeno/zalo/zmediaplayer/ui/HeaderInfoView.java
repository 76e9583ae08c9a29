/*
 * Header bar with a media title and a settings button. It inflates header_view into itself during
 * construction through the overridable initHeaderInfo, so subclasses can supply another layout.
 * Settings-button clicks are forwarded to a SettingsClickListener if one has been set. The show
 * and hide methods toggle between VISIBLE and GONE, so a hidden header takes no layout space.
 */
package com.quadeno.zalo.zmediaplayer.ui;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.exoplayer2.util.Util;
import com.quadeno.zalo.zmediaplayer.R;

/**
 * Header info view
 */

public class HeaderInfoView extends RelativeLayout implements View.OnClickListener {
  protected View mSettingsButton;

  protected SettingPlaybackControlView.SettingsClickListener listener;

  protected TextView mTitleMediaView;

  public HeaderInfoView(Context context) {
    this(context, null);
  }

  public HeaderInfoView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  /**
   * initHeaderInfo runs from here, before any subclass constructor body. Overrides must therefore
   * not rely on subclass state set in constructors.
   */
  public HeaderInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initHeaderInfo(context);
  }

  public void setSettingsListener(SettingPlaybackControlView.SettingsClickListener listener) {
    this.listener = listener;
  }

  /**
   * Inflating with this as the root attaches the layout's children to the header itself.
   */
  protected void initHeaderInfo(Context context){
    RelativeLayout v = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.header_view, this);
    try {
      // On API levels from HONEYCOMB up to but not including M, the background is dithered and
      // drawn on a software layer. A failure here is swallowed.
      if (Util.SDK_INT < Build.VERSION_CODES.M && Util.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        v.getBackground().setDither(true);
        v.setLayerType(LAYER_TYPE_SOFTWARE, null);
      }
    }catch (Exception e){}
    mTitleMediaView = (TextView)findViewById(R.id.video_name);
    mSettingsButton = findViewById(R.id.player_settings);
    mSettingsButton.setOnClickListener(this);
  }

  /**
   * Requires initHeaderInfo to have found the video_name view.
   */
  public void setHeaderInfoName(String name){
    mTitleMediaView.setText(name);
  }

  public void show(){
    setVisibility(VISIBLE);
  }

  public void hide() {
    setVisibility(View.GONE);
  }

  public boolean isVisible() {
    return getVisibility() == VISIBLE;
  }

  /**
   * Only the settings button is handled. The click is dropped when no listener is set.
   */
  @Override
  public void onClick(View view) {
    if (mSettingsButton == view) {
      if (listener != null)
        listener.onSettings();
    }
  }

  /**
   * Takes View.VISIBLE, INVISIBLE or GONE. It is a no-op if the button was not found.
   */
  public void setSettingButtonVisibility(int visibility) {
    if (mSettingsButton != null) {
      mSettingsButton.setVisibility(visibility);
    }
  }

  public TextView getTitleView() {
    return mTitleMediaView;
  }
}
