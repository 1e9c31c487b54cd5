/*
 * Stand-in for io.gresse.hugo.vumeterlibrary.VuMeterView (a VU meter view library not served by any
 * registry): a few bars that bounce while playing, from resume(), and settle at the bottom on
 * stop(). It starts playing, as the library's view does.
 */
package io.gresse.hugo.vumeterlibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;

public class VuMeterView extends View {
    private static final int BARS = 3;
    private static final float STEP = 0.08f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Random random = new Random();
    /** Bar heights and the heights they move to, as fractions of the view height. */
    private final float[] heights = new float[BARS];
    private final float[] targets = new float[BARS];
    private boolean playing = true;

    public VuMeterView(Context context) {
        this(context, null);
    }

    public VuMeterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VuMeterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setColor(0xFFFF4081);
    }

    /** Starts the bars; without animation they jump to new heights at once. */
    public void resume(boolean withAnimation) {
        playing = true;
        if (!withAnimation) {
            for (int i = 0; i < BARS; i++) heights[i] = targets[i] = random.nextFloat();
        }
        invalidate();
    }

    /** Stops the bars; with animation they sink to the bottom, without it they drop at once. */
    public void stop(boolean withAnimation) {
        playing = false;
        for (int i = 0; i < BARS; i++) {
            targets[i] = 0;
            if (!withAnimation) heights[i] = 0;
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        float barWidth = w / (BARS * 2f - 1);
        boolean moving = false;
        for (int i = 0; i < BARS; i++) {
            if (playing && Math.abs(targets[i] - heights[i]) < STEP) targets[i] = random.nextFloat();
            float d = targets[i] - heights[i];
            heights[i] += Math.abs(d) < STEP ? d : Math.signum(d) * STEP;
            moving |= heights[i] != targets[i];
            float left = getPaddingLeft() + i * 2 * barWidth;
            float bottom = getPaddingTop() + h;
            canvas.drawRect(left, bottom - Math.max(heights[i], 0.05f) * h, left + barWidth, bottom, paint);
        }
        if (playing || moving) postInvalidateOnAnimation();
    }
}
