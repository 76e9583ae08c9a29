/*
 * Subtitle link with its language code; the one-argument constructor sets the code to "en".
 */
package com.quadeno.zalo.zmediaplayer.model;

import android.net.Uri;

public class Subtitle {

    public Uri link;
    public String languageCode;

    public Subtitle(Uri link) {
        this(link, "en");
    }

    public Subtitle(Uri link, String languageCode) {
        this.link = link;
        this.languageCode = languageCode;
    }
}
