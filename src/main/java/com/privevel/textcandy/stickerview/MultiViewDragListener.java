/*
 * Drags the touched view and two companion views together, moving all three by the same finger
 * offset through their FrameLayout margins. ACTION_DOWN caches the three LayoutParams and records
 * the raw touch point and each view's starting margins. ACTION_MOVE adds the offset since that
 * point to every starting margin, so a MOVE relies on a prior DOWN.
 */
package com.privevel.textcandy.stickerview;

import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

class MultiViewDragListener implements View.OnTouchListener {
    private View secondView;
    private View thirdView;
    private FrameLayout.LayoutParams frameParams;
    private FrameLayout.LayoutParams secondParams;
    private FrameLayout.LayoutParams thirdParams;
    private StickerPoint downPoint;
    private int startLeft;
    private int secondStartLeft;
    private int thirdStartLeft;
    private int startTop;
    private int secondStartTop;
    private int thirdStartTop;

    MultiViewDragListener(View secondView,View thirdView) {
        this.secondView = secondView;
        this.thirdView = thirdView;
    }

    /**
     * Raw screen coordinates are used because the touched view moves during the drag, so
     * coordinates relative to it would shift under the finger.
     */
    private StickerPoint toTouchPoint(MotionEvent event) {
        return new StickerPoint((int)event.getRawX(),(int)event.getRawY());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        switch (event.getAction() & MotionEvent.ACTION_MASK) {

            case MotionEvent.ACTION_DOWN:

                // Each params object is fetched once, then mutated in place on every later move
                // and gesture.
                if(frameParams == null)
                    frameParams = (FrameLayout.LayoutParams)v.getLayoutParams();
                if(secondParams == null)
                    secondParams = (FrameLayout.LayoutParams)secondView.getLayoutParams();
                if(thirdParams == null)
                    thirdParams = (FrameLayout.LayoutParams)thirdView.getLayoutParams();

                v.performClick();
                downPoint = toTouchPoint(event);
                startLeft = frameParams.leftMargin;
                startTop = frameParams.topMargin;
                secondStartLeft = secondParams.leftMargin;
                secondStartTop = secondParams.topMargin;
                thirdStartLeft = thirdParams.leftMargin;
                thirdStartTop = thirdParams.topMargin;

                break;

            case MotionEvent.ACTION_MOVE:

                StickerPoint touch = this.toTouchPoint(event);
                // The offset is measured from the down point, not the previous move: down at (100,
                // 200) and now at (130, 190) gives dx 30, dy -10, so a view that started at left
                // 50, top 40 moves to 80, 30.
                float dx = touch.x - downPoint.x;
                float dy = touch.y - downPoint.y;
                frameParams.leftMargin = (int)(startLeft + dx);
                frameParams.topMargin = (int)(startTop + dy);
                v.setLayoutParams(frameParams);
                secondParams.leftMargin = (int)(secondStartLeft + dx);
                secondParams.topMargin = (int)(secondStartTop + dy);
                secondView.setLayoutParams(secondParams);
                thirdParams.leftMargin = (int)(thirdStartLeft + dx);
                thirdParams.topMargin = (int)(thirdStartTop + dy);
                thirdView.setLayoutParams(thirdParams);
                break;

            case MotionEvent.ACTION_UP:
                break;
        }
        // Consuming every action keeps the gesture's later MOVE events coming here.
        return true;
    }
}
