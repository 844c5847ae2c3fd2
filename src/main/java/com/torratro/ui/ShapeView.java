/*
 * Draws a single filled oval, 300 by 50 pixels, offset 10 pixels from the view's top-left corner,
 * in one fixed color set in the constructor.
 */
package com.torratro.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.View;

public class ShapeView extends View {

    private ShapeDrawable mDrawable;

    public ShapeView(Context context) {
        super(context);
        int x = 10;
        int y = 10;

        mDrawable = new ShapeDrawable(new OvalShape());
        mDrawable.getPaint().setColor(-9130973);
        mDrawable.setBounds(x, y, x + 300, y + 50);
    }

    protected void onDraw(Canvas canvas) {
        mDrawable.draw(canvas);
    }

}
