package com.quadeno.zalo.zmediaplayer.ui.lyricView;

/**
 * One row of lyrics, as {@link ILrcBuilder} gives them and {@link ILrcView} shows them.
 */
public class LrcRow {
}
