/*
 * Drawable that paints its whole bounds as one rounded box with a single paint, so alpha and
 * colour filters act on the box alone.
 */
package com.download.fvd.tooltip.widget;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * Background of a tooltip: a box of one colour with corners rounded by the tip size.
 */
public class TooltipBackground extends Drawable {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radiusX;
    private final float radiusY;

    public TooltipBackground(int tipWidth, int tipHeight, int color) {
        // Radii are half the tip sizes: a 20 by 12 tip gives corners 10 wide and 6 tall.
        radiusX = tipWidth / 2f;
        radiusY = tipHeight / 2f;
        paint.setColor(color);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawRoundRect(new RectF(getBounds()), radiusX, radiusY, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Translucent, since the rounded corners leave pixels undrawn.
        return PixelFormat.TRANSLUCENT;
    }
}
