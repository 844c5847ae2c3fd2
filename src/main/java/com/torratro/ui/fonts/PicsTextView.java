/*
 * A TextView that draws its text in the font stored in the app assets at fonts/pics.ttf. Each of
 * the three constructors loads the typeface only while the shared static field is still null, so
 * every instance after the first reuses one Typeface.
 */
package com.torratro.ui.fonts;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class PicsTextView extends TextView {

    /**
     * Shared by all instances; a value set before any view is built replaces the asset font.
     */
    public static Typeface font;

    public PicsTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (font == null) {
            font = Typeface.createFromAsset(context.getAssets(), "fonts/pics.ttf");
        }
        this.setTypeface(font);
    }

    public PicsTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (font == null) {
            font = Typeface.createFromAsset(context.getAssets(), "fonts/pics.ttf");
        }
        this.setTypeface(font);
    }

    public PicsTextView(Context context) {
        super(context);
        if (font == null) {
            font = Typeface.createFromAsset(context.getAssets(), "fonts/pics.ttf");
        }
        this.setTypeface(font);
    }
}
