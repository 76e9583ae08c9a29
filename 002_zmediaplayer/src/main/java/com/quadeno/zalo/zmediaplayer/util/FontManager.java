/*
 * Caches one Typeface per asset path in a static map, filled on first request and never emptied;
 * the method is synchronized, so concurrent first requests create the font once.
 */
package com.quadeno.zalo.zmediaplayer.util;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Typefaces loaded from the assets, each once per process.
 */
public class FontManager {
    private static final Map<String, Typeface> cache = new HashMap<>();

    public static synchronized Typeface getTypeface(Context context, String assetPath) {
        Typeface typeface = cache.get(assetPath);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
            cache.put(assetPath, typeface);
        }
        return typeface;
    }
}
