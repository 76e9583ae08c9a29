package com.quadeno.zalo.zmediaplayer.ui.lyricView;

import java.util.List;

/**
 * Turns lyric text, either given directly or fetched from a URL, into rows for line-by-line
 * display.
 */
public interface ILrcBuilder {
    /**
     * parse file text to lrc for display
     *
     * @param rawLrc
     *            file text
     * @return lrc for display line by line
     */
    List<LrcRow> getLrcRows(String rawLrc);

    /**
     * Download lrc text from network, parse lrc and deliver a lrc row list to the callback
     *
     * @param urlPath
     *            lrc path
     * @param callBack
     *            receives the lrc row list for display
     */
    void getLrcRowsFromNetwork(String urlPath, LrcFetchCallBack callBack);

    interface LrcFetchCallBack{
        void onFetchComplete(List<LrcRow> rows);
    }
}
