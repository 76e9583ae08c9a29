// Stand-in for the IMA SDK (Google's ad service, not served here).
package com.google.ads.interactivemedia.v3.api.player;

public interface ContentProgressProvider {
    VideoProgressUpdate getContentProgress();
}
