/*
 * Supplies the concrete ad layout and its user-facing texts: it inflates the ad layout into itself
 * and fills in the sound labels, the skip countdown, the skip prompt and the remaining-time
 * message, while the sound on/off hooks do nothing.
 */
package com.quadeno.zalo.zmediaplayer.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class AdViewsImpl extends AbstractAdsView {

    public AdViewsImpl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public AdViewsImpl(Context context) {
        super(context);
    }

    @Override
    public RelativeLayout getAdView() {
        // Because inflate is given a non-null root, it attaches the layout to this view and
        // returns that root, so the result is this view itself and the cast holds only if this
        // view is a RelativeLayout.
        LayoutInflater mInflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return (RelativeLayout) mInflater.inflate(
                R.layout.layout_ads_view, this);
    }

    @Override
    public String getStringSoundOn() {
        return "Mở âm thanh";
    }

    @Override
    public String getStringSoundOff() {
        return "Tắt âm thanh";
    }

    @Override
    public void onSoundOn() {

    }

    @Override
    public void onSoundOff() {

    }

    /**
     * Both views are null-checked; the dismiss button stays hidden while the seconds are shown,
     * e.g. second 5 puts 5 into the wait message.
     */
    @Override
    public void countdownSkipAds(View btnDismissAds, TextView textView, int second) {
        if (btnDismissAds != null)
            btnDismissAds.setVisibility(GONE);

        if (textView != null) {
            textView.setVisibility(VISIBLE);
            textView.setText("Xin chờ " + second + " giây");
        }
    }

    /**
     * Unlike the countdown, textView must be non-null, btnDismissAds is ignored and visibility
     * stays as the countdown left it.
     */
    @Override
    public void onEnableSkipAdsButton(View btnDismissAds, TextView textView) {
        textView.setText("Bỏ qua quảng cáo.");
    }

    @Override
    public void countRemainAdsTime(TextView textViewTimeLeft, int secondRemain) {
        // textViewTimeLeft must be non-null; the text is rebuilt with each new count.
        textViewTimeLeft.setText("Quảng cáo sẽ tắt sau " + secondRemain + " giây");
    }
}
