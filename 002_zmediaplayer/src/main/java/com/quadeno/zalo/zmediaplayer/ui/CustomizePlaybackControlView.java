/*
 * Control view that swaps in the cast_playback_control_view layout and expects a
 * CustomizableHeaderView in its header slot. Callers can then add their own buttons to the header.
 * It reuses all wiring from SettingPlaybackControlView and only overrides layout inflation and the
 * header lookup.
 */
package com.quadeno.zalo.zmediaplayer.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.quadeno.zalo.zmediaplayer.R;
import com.quadeno.zalo.zmediaplayer.model.SettingItem;

/**
 * A view refer to videoplayback to able to customize header view
 * It will contains the customizable header view {@link CustomizableHeaderView}
 */
public class CustomizePlaybackControlView extends SettingPlaybackControlView implements View.OnClickListener{

    /**
     * Re-declared with a narrower return type so chained calls keep this subclass's type.
     */
    public CustomizePlaybackControlView setSettingItems(SettingItem[] settingItems) {
        super.setSettingItems(settingItems);
        return this;
    }

    public CustomizePlaybackControlView(Context context) {
        this(context, null);
    }

    public CustomizePlaybackControlView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomizePlaybackControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Sets the mode again after the superclass constructor, which already chose NORMAL.
        mode = DURATION_MODE.NORMAL;
    }

    @Override
    protected void inflateRootView(Context context) {
        // Inflated with no parent, so the view is not attached to any container here.
        rootView = LayoutInflater.from(context).inflate(R.layout.cast_playback_control_view, null, false);
    }

    @Override
    protected void initViewComponent(Context context) {
        super.initViewComponent(context);
        // Overwrites the header found by the superclass. The header_info view in this layout must
        // be a CustomizableHeaderView, or the cast throws ClassCastException.
        headerInfoView = (CustomizableHeaderView) rootView.findViewById(R.id.header_info);
    }

    @Override
    public HeaderInfoView getHeaderView() {
        return headerInfoView;
    }
}
