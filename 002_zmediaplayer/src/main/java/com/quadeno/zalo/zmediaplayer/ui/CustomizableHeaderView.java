/*
 * Header variant that inflates its own layout in place of the base header. It exposes two
 * horizontal containers where callers can insert extra views at the left or right. The superclass
 * constructor calls initHeaderInfo, so this override runs during construction and assigns the
 * inherited title and settings-button fields. Settings clicks still go through the inherited
 * onClick to the listener.
 */
package com.quadeno.zalo.zmediaplayer.ui;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.exoplayer2.util.Util;
import com.quadeno.zalo.zmediaplayer.R;

/**
 * A view custom header with buttons of your need
 *
 */
public class CustomizableHeaderView extends HeaderInfoView implements View.OnClickListener{
  private LinearLayout mLeftElements;
  private LinearLayout mRightElements;

  public CustomizableHeaderView(Context context) {
    this(context, null);
  }

  public CustomizableHeaderView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public CustomizableHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  /**
   * Overrides the base initializer, which the HeaderInfoView constructor calls. Only
   * customizable_header_view is inflated, attached directly to this view.
   */
  protected void initHeaderInfo(Context context){
    RelativeLayout v = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.customizable_header_view, this);
    try {
      // On API levels from HONEYCOMB up to but not including M, the background is dithered and
      // drawn on a software layer. Any exception thrown here is ignored so the view lookups below
      // still run.
      if (Util.SDK_INT < Build.VERSION_CODES.M && Util.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        v.getBackground().setDither(true);
        v.setLayerType(LAYER_TYPE_SOFTWARE, null);
      }
    }catch (Exception e){}
    mLeftElements = (LinearLayout)findViewById(com.quadeno.zalo.zmediaplayer.R.id.left_elements);
    mRightElements = (LinearLayout)findViewById(R.id.right_elements);
    mTitleMediaView = (TextView)findViewById(com.quadeno.zalo.zmediaplayer.R.id.video_name);
    mSettingsButton = findViewById(R.id.player_settings);
    mSettingsButton.setOnClickListener(this);
  }

  /**
   * A true start inserts the view at index 0, ahead of existing children. Otherwise the view is
   * appended at the end. Nothing happens if the container was not found.
   */
  public void addLeftView(boolean start, View view){
    if (mLeftElements != null){
      if (start)
        mLeftElements.addView(view, 0);
      else
        mLeftElements.addView(view);
    }
  }

  public void addRightView(boolean start, View view){
    if (mRightElements != null){
      if (start)
        mRightElements.addView(view, 0);
      else
        mRightElements.addView(view);
    }
  }

}
