/*
 * IOException with a fixed message for when no playable source can be taken from a URL.
 */
package com.quadeno.zalo.zmediaplayer.source;

import java.io.IOException;

public class YoutubeLoadException extends IOException {

    public YoutubeLoadException() {
        super("Cannot get playable source from url!");
    }
}
