/*
 * Turns taps and long presses on RecyclerView rows into ItemClickListener calls that carry the row
 * view and its position. onInterceptTouchEvent feeds each event to a GestureDetector and reports a
 * tap when the detector confirms a single tap up. The detector's onLongPress finds the row under
 * the press itself. Interception is never claimed, so the rows and scrolling still get every
 * event.
 */
package com.download.touch;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class GestureItemTouchListener implements RecyclerView.OnItemTouchListener {
    private ItemClickListener listener;
    private GestureDetector gestureDetector;

    public GestureItemTouchListener(Context context, final RecyclerView recyclerView, ItemClickListener listener) {
        this.listener = listener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            // Returning true makes the detector report the up event of a tap, which is what
            // triggers onItemClick below.
            @Override public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }

            @Override public void onLongPress(MotionEvent e) {
            	 View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
	                // Uses the constructor parameter, captured when the listener was built, rather
	                // than the field.
	                if (child != null && listener != null) {
	                    listener.onItemLongClick(child, recyclerView.getChildPosition(child));
	                }
            }
        });
    }

    @Override public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
        View child = view.findChildViewUnder(e.getX(), e.getY());
        // Because of short-circuiting, the detector only sees events that land on a row while a
        // listener is set. Touches on empty space never reach it.
        if (child != null && listener != null && gestureDetector.onTouchEvent(e)) {
            listener.onItemClick(child, view.getChildPosition(child));
        }
        // Always false, so the RecyclerView and its children go on handling the touch normally.
        return false;
    }
    @Override public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }
    @Override public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
