/*
 * Playback control view that adds a header, next and previous buttons, and a list of SettingItems
 * to SimplePlaybackControlView. It overrides inflateRootView and initViewComponent to load
 * playback_control_view and look up the header and navigation buttons. Next and previous clicks go
 * to the inherited navigationClickListener. Settings clicks are handled by the header through the
 * listener passed via setSettingsListener. Header-related setters delegate to the header view.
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
    protected HeaderInfoView headerInfoView;

    private MediaButtonView btnNext;
    private MediaButtonView btnPrevious;
    private SettingItem[] settingItems;

    public SettingItem[] getSettingItems() {
        return settingItems;
    }

    /**
     * Returns null when no array is set or the index is past the end. For example, a length of 3
     * with index 3 gives null.
     */
    public SettingItem getSettingItem(int index) {
        if (settingItems != null && settingItems.length > index) {
            return settingItems[index];
        }
        return null;
    }

    /**
     * Stores the caller's array reference itself and returns this for chaining.
     */
    public SettingPlaybackControlView setSettingItems(SettingItem[] settingItems) {
        this.settingItems = settingItems;
        return this;
    }

    /**
     * Clicks are ignored until navigationClickListener is set. Views other than the two navigation
     * buttons are ignored too.
     */
    @Override
    public void onClick(View view) {
        if (navigationClickListener != null) {
            if (view == btnNext)
                navigationClickListener.onNext();
            else if (view == btnPrevious)
                navigationClickListener.onPrevious();
        }
    }

    public interface SettingsClickListener {
        void onSettings();
    }

    public SettingPlaybackControlView(Context context) {
        this(context, null);
    }

    public SettingPlaybackControlView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SettingPlaybackControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Sets mode after the superclass constructor has run.
        mode = DURATION_MODE.NORMAL;
    }

    /**
     * After the superclass updates progress, the current-time label is hidden for LIVE playback
     * and shown for other types.
     */
    @Override
    void updateProgress(boolean force) {
        super.updateProgress(force);
        if (player != null)
            timeCurrent.setVisibility(player.getPlaybackType() == Player.PlaybackType.LIVE ? GONE : VISIBLE);
    }


    /**
     * Inflated with no parent, so the view is not attached to any container here.
     */
    protected void inflateRootView(Context context){
        rootView = LayoutInflater.from(context).inflate(R.layout.playback_control_view, null, false);
    }

    /**
     * The layout must hold header_info as a HeaderInfoView and next and previous as
     * MediaButtonViews. Otherwise the casts throw, and a missing button fails at
     * setOnClickListener.
     */
    @Override
    protected void initViewComponent(Context context) {
        super.initViewComponent(context);
        headerInfoView = (HeaderInfoView) rootView.findViewById(R.id.header_info);

        btnNext = (MediaButtonView) rootView.findViewById(R.id.next);
        btnNext.setOnClickListener(this);
        btnPrevious = (MediaButtonView) rootView.findViewById(R.id.previous);
        btnPrevious.setOnClickListener(this);
    }

    /**
     * There is no null check, so this must come after initViewComponent has found the header.
     */
    public void setSettingsListener(SettingsClickListener listener) {
        headerInfoView.setSettingsListener(listener);
    }

    /**
     * There is no null check, so this must come after initViewComponent has found the header.
     */
    public void setHeaderInfoName(String name){
        headerInfoView.setHeaderInfoName(name);
    }

    /**
     * Does nothing if no header was found.
     */
    public void setSettingButtonVisibility(int visibility) {
        if (headerInfoView != null) {
            headerInfoView.setSettingButtonVisibility(visibility);
        }
    }

    public void setNextButtonVisility(int visibility){
        if (btnNext != null)
            btnNext.setVisibility(visibility);
    }

    public void setPreviousButtonVisility(int visibility){
        if (btnPrevious != null)
            btnPrevious.setVisibility(visibility);
    }

    /**
     * Returns null when there is no header.
     */
    public TextView getTitleView() {
        if (headerInfoView != null)
            return headerInfoView.getTitleView();
        return null;
    }

    public HeaderInfoView getHeaderView() {
        return headerInfoView;
    }
}
