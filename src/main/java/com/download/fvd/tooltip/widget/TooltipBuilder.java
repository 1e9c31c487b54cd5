/*
 * Collects settings through chained setters that each store a value and return the builder, and
 * show reads them all, so anchor, contentView, parent and background must be set before it. show
 * attaches the view transparent, then after timing's delay places it against the anchor and fades
 * it in. A click (with closeOnTouch) or the autoHide timer removes it from the parent.
 */
package com.download.fvd.tooltip.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.download.fvd.common.TooltipTiming;

/**
 * Shows a content view as a tooltip inside a parent layout, beside an anchor view. It closes on a
 * touch (closeOnTouch) and after its duration (autoHide).
 */
public class TooltipBuilder {
    private final Context context;
    private View anchor;
    private int gravity;
    /**
     * The default of 0 and 0 places and shows the tip at once, with no fade.
     */
    private TooltipTiming timing = new TooltipTiming(0, 0);
    private boolean closeOnTouch;
    private long duration;
    private TextView contentView;
    private int padding;
    private TooltipBackground background;
    private ViewGroup parent;
    private boolean autoHide;

    public TooltipBuilder(Context context) {
        this.context = context;
    }

    public TooltipBuilder anchor(View anchor, int gravity) {
        this.anchor = anchor;
        this.gravity = gravity;
        return this;
    }

    public TooltipBuilder timing(TooltipTiming timing) {
        this.timing = timing;
        return this;
    }

    public TooltipBuilder closeOnTouch(boolean closeOnTouch) {
        this.closeOnTouch = closeOnTouch;
        return this;
    }

    public TooltipBuilder duration(long duration) {
        this.duration = duration;
        return this;
    }

    public TooltipBuilder contentView(TextView contentView) {
        this.contentView = contentView;
        return this;
    }

    public TooltipBuilder padding(int padding) {
        this.padding = padding;
        return this;
    }

    public TooltipBuilder background(TooltipBackground background) {
        this.background = background;
        return this;
    }

    public TooltipBuilder parent(ViewGroup parent) {
        this.parent = parent;
        return this;
    }

    public TooltipBuilder autoHide(boolean autoHide) {
        this.autoHide = autoHide;
        return this;
    }

    /** Adds the content view to the parent beside the anchor, fading it in after the delay. */
    public void show() {
        final View tip = contentView;
        // A view can have only one parent and addView throws when it already has one, so a view
        // shown before is detached first.
        if (tip.getParent() != null) {
            ((ViewGroup) tip.getParent()).removeView(tip);
        }
        tip.setPadding(padding, padding, padding, padding);
        tip.setBackgroundDrawable(background);
        // Kept invisible until placed, so it is not seen at the parent's origin during the delay.
        tip.setAlpha(0f);
        parent.addView(tip, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        final Runnable hide = new Runnable() {
            @Override
            public void run() {
                parent.removeView(tip);
            }
        };
        if (closeOnTouch) {
            tip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hide.run();
                }
            });
        }
        // place reads the tip's width and height, which stay 0 until a layout pass has measured
        // it, so it runs from the posted runnable.
        tip.postDelayed(new Runnable() {
            @Override
            public void run() {
                place(tip);
                tip.animate().alpha(1f).setDuration(timing.fadeDuration);
            }
        }, timing.showDelay);
        if (autoHide) {
            // The hide timer counts from this call, not from when the tip appears; a duration
            // under showDelay removes the tip before it fades in.
            tip.postDelayed(hide, duration);
        }
    }

    /** Puts the tip beside the anchor, on the side the gravity names, kept inside the parent. */
    private void place(View tip) {
        int[] anchorAt = new int[2];
        int[] parentAt = new int[2];
        anchor.getLocationInWindow(anchorAt);
        parent.getLocationInWindow(parentAt);
        // Window positions of both views give the anchor's offset inside the parent.
        float x = anchorAt[0] - parentAt[0];
        float y = anchorAt[1] - parentAt[1];
        // START and END resolve to LEFT or RIGHT by layout direction; any other value, including
        // combined bits such as TOP|LEFT, falls to the default and puts the tip below.
        switch (Gravity.getAbsoluteGravity(gravity, parent.getLayoutDirection())) {
            case Gravity.LEFT:
                x -= tip.getWidth();
                break;
            case Gravity.RIGHT:
                x += anchor.getWidth();
                break;
            case Gravity.TOP:
                y -= tip.getHeight();
                break;
            default:
                y += anchor.getHeight();
        }
        // Clamps into the parent: with width 1000, tip 300 and x 800, x becomes 700; a tip wider
        // than the parent goes to 0.
        tip.setX(Math.max(0, Math.min(x, parent.getWidth() - tip.getWidth())));
        tip.setY(Math.max(0, Math.min(y, parent.getHeight() - tip.getHeight())));
    }
}
