package com.download.fvd.common;

/**
 * When a tooltip appears: the delay before it shows and the length of its fade-in, in ms.
 */
public class TooltipTiming {
    public final long showDelay;
    public final long fadeDuration;

    public TooltipTiming(long showDelay, long fadeDuration) {
        this.showDelay = showDelay;
        this.fadeDuration = fadeDuration;
    }
}
