/*
 * Static factories that build an Animator for a view, set its duration and return it unstarted;
 * callers start, combine or listen to it themselves. The scale helpers set the view's pivot at
 * once, so the pivot change holds even if the animator never runs.
 */
package com.download.fvd.common;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;
import android.view.ViewAnimationUtils;

/**
 * Collection of helper methods to reduce boilerplate code when creating animators
 * (e.g. reveal)
 */
public class ViewAnimations {

    /**
     * Animates and alpha channel from some starting value to some final value
     *
     * @param view           view to be animated
     * @param startValue     starting alpha value
     * @param endValue       ending alpha value
     * @param durationMillis animation duration
     * @return {@link Animator} instance
     */
    public static Animator fadeAnimator(final View view, final float startValue,
                                        final float endValue,
                                        final int durationMillis) {
        // Animates the view's alpha property by name from startValue to endValue; for example, 0
        // to 1 fades the view in.
        final ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha",
                startValue, endValue);
        animator.setDuration(durationMillis);
        return animator;
    }

    public static Animator scaleYWithPivot(final View reveal, final int pivotX, final int pivotY,
                                           final float fromY, final float toY,
                                           final int durationMillis) {
        // The pivot is set on the view itself and lasts after the animation; pivotY 0 with fromY 0
        // and toY 1 grows the view downward from its top edge.
        reveal.setPivotX(pivotX);
        reveal.setPivotY(pivotY);

        final Animator animator = ObjectAnimator.ofFloat(reveal, "scaleY", fromY, toY);
        animator.setDuration(durationMillis);

        return animator;
    }

    public static Animator scaleXWithPivot(final View reveal, final int pivotX, final int pivotY,
                                           final float fromX, final float toX,
                                           final int durationMillis) {
        // Same as the Y version but on scaleX; pivotX equal to the view width with fromX 0 and toX
        // 1 grows the view leftward from its right edge.
        reveal.setPivotX(pivotX);
        reveal.setPivotY(pivotY);

        final Animator animator = ObjectAnimator.ofFloat(reveal, "scaleX", fromX, toX);
        animator.setDuration(durationMillis);

        return animator;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static Animator circularReveal(final View reveal,
                                          final int gravityX,
                                          final int gravityY,
                                          final int startRadius,
                                          final int endRadius,
                                          final int durationMillis) {
        // createCircularReveal exists only from API 21; TargetApi silences the lint check but adds
        // no runtime guard, so callers must check the SDK level. Centre coordinates are relative
        // to the view.
        final Animator animator = ViewAnimationUtils.createCircularReveal(reveal,
                gravityX,
                gravityY,
                startRadius,
                endRadius);
        animator.setDuration(durationMillis);
        return animator;
    }
}
