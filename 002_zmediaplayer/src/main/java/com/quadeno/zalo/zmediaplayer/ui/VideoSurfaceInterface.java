/*
 * Lets a video surface receive the width-to-height ratio to display.
 */
package com.quadeno.zalo.zmediaplayer.ui;

public interface VideoSurfaceInterface {
    void setVideoWidthHeightRatio(float widthHeightRatio);
}
