/*
 * Shows a tooltip holding the given text, anchored to the left of a view. Both methods set
 * labelView's text, then build a TooltipBuilder with that label as content inside parentLayout.
 * The tooltip closes on touch and hides itself after 5000 ms. Its background is sized from
 * tip_dimen_small and colored from tooltip_bg_color. The public static fields are not read by
 * either method.
 */
package com.download.fvd.helper;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.download.fvd.activity.R;
import com.download.fvd.common.TooltipTiming;
import com.download.fvd.tooltip.widget.TooltipBackground;
import com.download.fvd.tooltip.widget.TooltipBuilder;
import com.download.fvd.task.DownloadTask;

public class TooltipHelper {
    public static DownloadTask selectedSong;
    /**
     * Recomputed from resources on every call, so they only keep the values from the most recent
     * tooltip.
     */
    private static int tooltipBgColor, tooltipSize;
    public static boolean tooltipEnabled = false;
    public static String pendingTooltip = "";
    public static String lastTooltip;
    public static String facebookAppId = "YOUR_AD_PLACEMENT_ID";

    public static void showTooltip(View v, Context context, TextView labelView, String text,
                                   ViewGroup parentLayout) {

        System.out.println("Messge for tooltip"+text);
        Resources res = context.getResources();
        tooltipBgColor = ContextCompat.getColor(context, R.color.tooltip_bg_color);
        tooltipSize = res.getDimensionPixelSize(R.dimen.tip_dimen_small);

        // The caller's TextView is reused as the tooltip content, so its text is replaced before
        // the tooltip shows.
        labelView.setText(text);
        new TooltipBuilder(context)
                .anchor(v, Gravity.LEFT)
                .timing(new TooltipTiming(1, 400))
                .closeOnTouch(true)
                .duration(5000)
                .contentView(labelView)
                .padding(context.getResources().getDimensionPixelOffset(R.dimen.menu_tooltip_padding))
                .background(new TooltipBackground(tooltipSize, tooltipSize, tooltipBgColor))
                .parent(parentLayout)
                .autoHide(true)
                .show();
    }

    /**
     * Builds exactly the same tooltip as showTooltip; a change to one method does not carry over
     * to the other.
     */
    public static void showTooltipVariant(View v, Context context, TextView labelView, String text,
                                          ViewGroup parentLayout) {
        System.out.println("Messge for tooltip"+text);
        Resources res = context.getResources();
        tooltipBgColor = ContextCompat.getColor(context, R.color.tooltip_bg_color);
        tooltipSize = res.getDimensionPixelSize(R.dimen.tip_dimen_small);

        labelView.setText(text);
        new TooltipBuilder(context)
                .anchor(v, Gravity.LEFT)
                .timing(new TooltipTiming(1, 400))
                .closeOnTouch(true)
                .duration(5000)
                .contentView(labelView)
                .padding(context.getResources().getDimensionPixelOffset(R.dimen.menu_tooltip_padding))
                .background(new TooltipBackground(tooltipSize, tooltipSize, tooltipBgColor))
                .parent(parentLayout)
                .autoHide(true)
                .show();
    }

}
