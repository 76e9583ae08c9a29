/*
 * A playback control view that adds a header (title and settings button), next and previous
 * buttons, and an optional array of SettingItem to SimplePlaybackControlView. It inflates its own
 * layout. initViewComponent then finds the header and buttons and sends button clicks to the
 * inherited navigationClickListener. On every progress update, the current-time label is hidden
 * for live playback.
 */
package com.quadeno.zalo.zmediaplayer.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.quadeno.zalo.zmediaplayer.Player;
import com.quadeno.zalo.zmediaplayer.R;
import com.quadeno.zalo.zmediaplayer.model.SettingItem;

public class SettingPlaybackControlView extends SimplePlaybackControlView implements View.OnClickListener {
    private HeaderInfoView headerInfoView;
    private MediaButtonView btnNext, btnPrevious;

    private SettingItem[]  settingItems;

    public SettingItem[] getSettingItems() {
        return settingItems;
    }

    public SettingItem getSettingItem(int index) {
        // An index at or past the end gives null; for example, index 3 of a three-item array. A
        // negative index still throws ArrayIndexOutOfBoundsException.
        return (settingItems != null && settingItems.length > index) ? settingItems[index] : null;
    }

    /**
     * Stores the array as given and returns this so calls can be chained.
     */
    public SettingPlaybackControlView setSettingItems(SettingItem[] settingItems) {
        this.settingItems = settingItems;
        return this;
    }

    @Override
    public void onClick(View view) {
        // Clicks are ignored while no navigation listener is set.
        if (navigationClickListener != null) {
            if (view == btnNext) navigationClickListener.onNext();
            else if (view == btnPrevious) navigationClickListener.onPrevious();
        }
    }

    public SettingPlaybackControlView(Context context) {
        this(context, null);
    }

    public SettingPlaybackControlView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SettingPlaybackControlView(Context context, AttributeSet attrs, int defStyleAttrs) {
        super(context, attrs, defStyleAttrs);

        mode = SimplePlaybackControlView.DURATION_MODE.NORMAL;
    }



    @Override
    void updateProgress(boolean forceUpdate) {
        super.updateProgress(forceUpdate);
        if(player != null){
            // Live playback has no meaningful current time, so the label is hidden there and shown
            // for every other type.
            timeCurrent.setVisibility(player.getPlaybackType() == Player.PlaybackType.LIVE ? GONE : VISIBLE);
        }
    }


    @Override
    protected void inflateRootView(Context context) {
        // Inflates playback_control_view with no parent and without attaching it.
        rootView = LayoutInflater.from(context).inflate(R.layout.playback_control_view, null, false);

    }

    @Override
    protected void initViewComponent(Context context) {
        // The base setup runs first. The lookups below read rootView, so inflateRootView must
        // already have filled it.
        super.initViewComponent(context);
        headerInfoView = (HeaderInfoView) rootView.findViewById(R.id.header_info);
        btnNext = (MediaButtonView)rootView.findViewById(R.id.next);
        btnNext.setOnClickListener(this);
        btnPrevious = (MediaButtonView)rootView.findViewById(R.id.previous);
        btnPrevious.setOnClickListener(this);
    }

    /**
     * No null check on headerInfoView here or in setHeaderInfoName, so initViewComponent must have
     * run first.
     */
    public void setSettingsListener(SettingsClickListener settingsListener) {
        headerInfoView.setSettingsListener(settingsListener);
    }

    public void setHeaderInfoName(String name) {
        headerInfoView.setHeaderInfoName(name);
    }
    public void setSettingButtonVisibility(int visibility){
        if(headerInfoView != null)
            headerInfoView.setSettingButtonVisibility(visibility);
    }

    public void setNextButtonVisility(int visibility) {
        if (btnNext != null) {
            btnNext.setVisibility(visibility);
        }
    }

    public void setPreviousButtonVisility(int visibility) {
        if (btnPrevious != null) {
            btnPrevious.setVisibility(visibility);
        }
    }

    public TextView getTitleView() {
        if(headerInfoView != null)
            return headerInfoView.getTitleView();
        return null;
    }

    public HeaderInfoView getHeaderView(){
        return headerInfoView;
    }

    public interface SettingsClickListener {
        void onSettings();
    }


}
