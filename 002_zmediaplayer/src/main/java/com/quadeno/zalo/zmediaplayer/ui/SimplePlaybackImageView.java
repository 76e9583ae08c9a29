/*
 * A playback control that differs from its base only by inflating simple_playback_image_view and
 * using REVERSE duration mode. Wiring the widgets is left to the base class's initViewComponent.
 */
package com.quadeno.zalo.zmediaplayer.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.quadeno.zalo.zmediaplayer.R;

public class SimplePlaybackImageView extends SimplePlaybackControlView {

    public SimplePlaybackImageView(Context context) {
        this(context, null);
    }

    public SimplePlaybackImageView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public SimplePlaybackImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context,attrs,defStyleAttr);
        mode = DURATION_MODE.REVERSE;
    }

    @Override
    protected void inflateRootView(Context context){
        // Inflated without attaching it to a parent, in the same way as the settings variant.
        rootView = LayoutInflater.from(context).inflate(R.layout.simple_playback_image_view,null,false);
    }
}
