/*
 * A playback control view that inflates its own layout and wires the seek bar, play, volume and
 * full-screen buttons to the base class's componentListener. The next and previous buttons go to
 * this class, which forwards them to navigationClickListener. It adds a header view and two button
 * groups that can be hidden separately, plus an array of setting items supplied from outside. The
 * widget fields are filled only in initViewComponent, which needs rootView to be inflated first.
 * The whole view starts GONE.
 */
package com.quadeno.zalo.zmediaplayer.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quadeno.zalo.zmediaplayer.R;
import com.quadeno.zalo.zmediaplayer.model.SettingItem;

public class SettingPlaybackImageView extends SimplePlaybackControlView implements View.OnClickListener {
    public interface SettingsClickListener{
        void onSettings();
    }
    private SettingItem[] settingItems;

    public SettingItem[] getSettingItems() {
        return settingItems;
    }

    /**
     * Returns null when no items are set or the index is past the end: with 3 items, index 3 gives
     * null.
     */
    public SettingItem getSettingItem(int index) {
        if (this.settingItems != null && this.settingItems.length > index) {
            return this.settingItems[index];
        }
        return null;
    }

    /**
     * Returns this so it can be chained after construction.
     */
    public SettingPlaybackImageView setSettingItems(SettingItem[] settingItems) {
        this.settingItems = settingItems;
        return this;
    }

    /**
     * These stay null until initViewComponent runs, which is why several setters below check for
     * null.
     */
    public HeaderInfoView headerInfoView;
    public ImageView btnNext, btnPrevious;
    public View group_controller_bottom, group_controller_center;

    /**
     * Only btnNext and btnPrevious register this listener. Clicks are dropped while no
     * navigationClickListener is set.
     */
    @Override
    public void onClick(View v) {
        if (navigationClickListener != null) {
            if (v == btnNext) {
                navigationClickListener.onNext();
            } else if (v == btnPrevious) {
                navigationClickListener.onPrevious();
            }
        }
    }

    public SettingPlaybackImageView(Context context) {
        this(context, null);
    }

    public SettingPlaybackImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SettingPlaybackImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The duration mode is set after the base constructor returns; the plain variant uses
        // REVERSE instead.
        mode = DURATION_MODE.NORMAL;
    }

    @Override
    protected void inflateRootView(Context context) {
        // With a null parent and attachToRoot false, the layout is not attached here; addView in
        // initViewComponent attaches it. The root's layout_ attributes are also not turned into
        // layout params.
        rootView = LayoutInflater.from(context).inflate(R.layout.setting_playback_image_view, null, false);
    }

    @Override
    protected void initViewComponent(Context context) {
        time = rootView.findViewById(R.id.time);
        timeCurrent = rootView.findViewById(R.id.time_current);
        progressBar = rootView.findViewById(R.id.mediacontroller_progress);
        // The seek bar, play, volume and full-screen buttons all report to the shared
        // componentListener from the base class, not to this class.
        progressBar.setOnSeekBarChangeListener(componentListener);
        progressBar.setMax(PROGRESS_BAR_MAX);

        playButton = rootView.findViewById(R.id.play);
        playButton.setOnClickListener(componentListener);

        this.liveView = rootView.findViewById(R.id.button_live);

        volumeButton = rootView.findViewById(R.id.player_volume);
        volumeButton.setOnClickListener(componentListener);

        fullScreenButton = rootView.findViewById(R.id.full_screen);
        fullScreenButton.setOnClickListener(componentListener);

        this.headerInfoView = rootView.findViewById(R.id.header_info);
        this.btnNext = rootView.findViewById(R.id.next);
        this.btnNext.setOnClickListener(this);
        this.btnPrevious = rootView.findViewById(R.id.previous);
        this.btnPrevious.setOnClickListener(this);

        this.group_controller_center = rootView.findViewById(R.id.group_controller_center);
        this.group_controller_bottom = rootView.findViewById(R.id.group_controller_bottom);
        addView(rootView);
        // The control is hidden until something makes it visible.
        setVisibility(GONE);
    }


    /**
     * true hides the centre and bottom groups and leaves the header showing. INVISIBLE keeps their
     * space in the layout, so nothing shifts. Called before the groups are found, the resulting
     * exception is caught and printed.
     */
    public void setEnableHeaderOnly(boolean enable) {
        try {
            this.group_controller_center.setVisibility(enable ? View.INVISIBLE : View.VISIBLE);
            this.group_controller_bottom.setVisibility(enable ? View.INVISIBLE : View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike setEnableHeaderOnly, true here means visible.
     */
    public void setEnableGroupControllerCenter(boolean enable) {
        try {
            this.group_controller_center.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setEnableGroupControllerBottom(boolean enable) {
        try {
            this.group_controller_bottom.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards to the header view, which owns the settings button.
     */
    public void setSettingsListener(SettingPlaybackControlView.SettingsClickListener settingsListener) {
        headerInfoView.setSettingsListener(settingsListener);
    }


    public void setHeaderInfoName(String text) {
        headerInfoView.setHeaderInfoName(text);
    }

    public void setSettingButtonVisibility(int visibility) {
        if (headerInfoView != null)
            headerInfoView.setSettingButtonVisibility(visibility);
    }

    public void setNextButtonVisility(int visibility) {
        if (btnNext != null) {
            btnNext.setVisibility(visibility);
        }
    }

    public void setPreviousButtonVisility(int visibility) {
        if (btnPrevious != null)
            btnPrevious.setVisibility(visibility);
    }


    /**
     * Returns null when the header view has not been found yet.
     */
    public TextView getTitleView() {
        if (headerInfoView != null) {
            return headerInfoView.getTitleView();
        }
        return null;
    }

    public HeaderInfoView getHeaderView() {
        return headerInfoView;
    }

}
