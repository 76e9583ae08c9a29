/*
 * Implementers receive a Caption through onTimedText, or a hideSubTitle call.
 */
package com.quadeno.zalo.zmediaplayer.subtitle;

public interface SubTitleRenderCallback {
    void onTimedText(Caption caption);
    void hideSubTitle();
}
