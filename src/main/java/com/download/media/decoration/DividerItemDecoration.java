/*
 * Draws the line_divider drawable under each visible RecyclerView child, on top of the children,
 * inset on the left.
 */
package com.download.media.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.download.fvd.activity.R;

public class DividerItemDecoration extends RecyclerView.ItemDecoration{
    private Drawable divider;
    private int padding;
    public DividerItemDecoration(Context context,int padding){
        this.padding = padding;
        divider = ContextCompat.getDrawable(context, R.drawable.line_divider);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // The left edge adds twice the given padding to the parent's padding; the right edge uses
        // only the parent's padding.
        int left = parent.getPaddingLeft()+padding*2;
        int right = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // Example: child bottom 200, bottom margin 4 and drawable height 2 give a divider from
            // 204 to 206. Every visible child gets one, including the last.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + divider.getIntrinsicHeight();

            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }
}
