/*
 * Detects single taps on RecyclerView rows by passing intercepted touch events to a
 * GestureDetector, then reports the row view and its adapter position to a listener. It never
 * intercepts an event, so scrolling and clicks on child views keep working.
 */
package com.privevel.textcandy.adapter;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

    private GestureDetector gestureDetector;
    private OnRecyclerItemClickListener listener;

    public RecyclerTouchListener(Context context, final OnRecyclerItemClickListener listener) {
        this.listener = listener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true makes the detector report true for the up event of a single tap,
                // which is the signal that onInterceptTouchEvent checks.
                return true;
            }
        });
    }

    // Reports single taps on a child row without consuming the event
    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {

        View childView = recyclerView.findChildViewUnder(motionEvent.getX(), motionEvent.getY());

        // Because of short-circuit evaluation, the detector sees only events that land on a child
        // while a listener is set. getChildAdapterPosition can return NO_POSITION, and that value
        // is passed on unchanged.
        if (childView != null && listener != null && gestureDetector.onTouchEvent(motionEvent)) {
            listener.onItemClick(childView, recyclerView.getChildAdapterPosition(childView));
        }
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    public interface OnRecyclerItemClickListener {
        void onItemClick(View view, int position);
    }
}
