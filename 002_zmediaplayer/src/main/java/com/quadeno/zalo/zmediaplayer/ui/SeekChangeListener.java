/*
 * A single callback that receives the player whose seek bar the user released.
 */
package com.quadeno.zalo.zmediaplayer.ui;

import com.quadeno.zalo.zmediaplayer.Player;

/**
 * Told by the playback control view when the user releases the seek bar, before the player seeks.
 */
public interface SeekChangeListener {

    void onSeekComplete(Player player);
}
