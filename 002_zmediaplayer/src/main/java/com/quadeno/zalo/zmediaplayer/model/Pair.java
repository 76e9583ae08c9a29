/*
 * Mutable pair of display title and value, used as one option of a SettingItem.
 */
package com.quadeno.zalo.zmediaplayer.model;

public class Pair {
    public String title;
    public String value;

    private Pair() {

    }

    public Pair(String title, String value) {
        this.title = title;
        this.value = value;
    }
}
