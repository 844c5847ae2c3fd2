package com.torratro.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * FrameLayout that takes clicks itself, used as the holder of an ad.
 */
public class ClickableFrameLayout extends FrameLayout {

    public ClickableFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }
}
