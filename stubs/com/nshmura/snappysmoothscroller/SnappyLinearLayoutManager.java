/*
 * Stand-in for SnappySmoothScroller (com.nshmura.snappysmoothscroller), which no registry reachable
 * here serves. Own code, written from the app's calls: a LinearLayoutManager whose
 * smoothScrollToPosition leaves the item where the snap type says.
 */
package com.nshmura.snappysmoothscroller;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class SnappyLinearLayoutManager extends LinearLayoutManager {
    private SnapType snapType = SnapType.VISIBLE;

    public SnappyLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public void setSnapType(SnapType snapType) {
        this.snapType = snapType;
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        // The library scrolls with its own scroller, with settable snap duration, interpolator and
        // padding; this stub uses LinearSmoothScroller's default speed and easing, with no
        // padding.
        LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
                switch (snapType) {
                    case START:
                        return boxStart - viewStart;
                    case END:
                        return boxEnd - viewEnd;
                    case CENTER:
                        return (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2);
                    default:
                        return super.calculateDtToFit(viewStart, viewEnd, boxStart, boxEnd, SNAP_TO_ANY);
                }
            }
        };
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }
}
