/*
 * Adds spacing around items in an assumed two-column grid: a left gap on the second column and a
 * bottom gap under every item.
 */
package com.download.media.decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private int spacing;

    public SpacingItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Even positions count as the first column and odd positions as the second; position 3
        // gives 1, so it gets a left gap. NO_POSITION (-1) gives -1 in Java, which also gets the
        // gap.
        int column = parent.getChildLayoutPosition(view) % 2;
        if (column != 0) {
            outRect.left = spacing;
        }
        outRect.bottom = spacing;
    }
}
