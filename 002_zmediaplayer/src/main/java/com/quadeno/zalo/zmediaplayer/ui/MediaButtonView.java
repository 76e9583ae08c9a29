/*
 * Text view whose typeface is an icon font loaded through FontManager, so characters in its text
 * draw as icon glyphs.
 */
package com.quadeno.zalo.zmediaplayer.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.quadeno.zalo.zmediaplayer.util.FontManager;

public class MediaButtonView extends android.support.v7.widget.AppCompatTextView {

  public MediaButtonView(Context context) {
    this(context, null);
  }

  public MediaButtonView(Context context, AttributeSet attrs) {
    super(context, attrs);
    // Both constructors reach this line, so inflated and code-created buttons get the same font.
    Typeface iconFont = FontManager.getTypeface(getContext(), "fonts/google-material-font-v2.2.0.1.original.ttf");
    setTypeface(iconFont);
  }
}
