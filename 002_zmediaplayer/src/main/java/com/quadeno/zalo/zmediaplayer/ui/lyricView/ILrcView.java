package com.quadeno.zalo.zmediaplayer.ui.lyricView;

import java.util.List;

/**
 * LrcView ui interface
 */
public interface ILrcView {
    /**
     * set lrc for display
     *
     * @param lrcRows
     *            lrc rows
     */
    void setLrc(List<LrcRow> lrcRows);

    /**
     * set current time in millisecond
     */
    void seekLrcToTime(long time);

    /**
     * lrc view listener
     */
    void setListener(LrcViewListener listener);

    /**
     * Notified when the user drags the lyrics to another row, with that row's position and its
     * LrcRow.
     */
    interface LrcViewListener {
        /**
         * when lrc is dragged to another row of lrc
         * @param position pos
         * @param row row where lrc is dragged to
         */
        void onLrcSeeked(int position, LrcRow row);
    }
}
