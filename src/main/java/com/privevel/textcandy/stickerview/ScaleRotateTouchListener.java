/*
 * Drives the scale handle: dragging it resizes the image about its center, rotates it, and moves
 * both handles to follow. ACTION_DOWN snapshots the layout params of the handle, delete handle and
 * image, plus the image's size, margins, rotation and center. Each ACTION_MOVE measures the
 * current touch against that snapshot, so scale and angle are relative to the press rather than
 * built up move by move. Points are in the parent FrameLayout's coordinates, made from margins
 * plus event offsets.
 */
package com.privevel.textcandy.stickerview;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

class ScaleRotateTouchListener implements View.OnTouchListener {

    /**
     * Raw screen position of the last handled event; -1 means none yet, and moves under 5 px on
     * both axes from it are skipped.
     */
    private float lastRawX = -1f, lastRawY = -1f;
    private View imageView, deleteView;
    private int initialWidth, initialHeight;
    private int initialLeftMargin, initialTopMargin;

    private int viewWidth, viewHeight;
    private FrameLayout.LayoutParams viewParams, imageParams, deleteParams;
    private StickerPoint downPoint, center;
    /**
     * Last turn in degrees, used only to choose 0 or 180 when acos gives NaN.
     */
    private double lastAngle;
    private int initialRotation;

    ScaleRotateTouchListener(View imageView, View deleteView) {
        this.imageView = imageView;
        this.deleteView = deleteView;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // With no image there is nothing to change, but the event is still consumed.
        if (imageView == null) {
            return true;
        }
        int action = event.getAction();
        int actionMasked = action & MotionEvent.ACTION_MASK;
        if (actionMasked == MotionEvent.ACTION_DOWN) {

            viewParams = (FrameLayout.LayoutParams) v.getLayoutParams();
            deleteParams = (FrameLayout.LayoutParams) deleteView.getLayoutParams();
            imageParams = (FrameLayout.LayoutParams) imageView.getLayoutParams();

            downPoint = getTouchPoint(viewParams, event);

            initialWidth = imageParams.width;
            initialHeight = imageParams.height;

            initialLeftMargin = imageParams.leftMargin;
            initialTopMargin = imageParams.topMargin;

            initialRotation = (int) imageView.getRotation();

            viewWidth = viewParams.width;
            viewHeight = viewParams.height;

            lastRawX = event.getRawX();
            lastRawY = event.getRawY();

            // The center is fixed for the whole gesture, and the image grows or shrinks
            // symmetrically about it.
            updateCenter();
        } else if (actionMasked == MotionEvent.ACTION_MOVE) {
            float rx = event.getRawX(), ry = event.getRawY();
            // Returning false leaves the small move unconsumed and skips the update.
            if (lastRawX != -1f && Math.abs(rx - lastRawX) < 5f && Math.abs(ry - lastRawY) < 5f) {
                return false;
            }
            lastRawX = rx;
            lastRawY = ry;
            // calculate scale

            StickerPoint pc = center, pd = downPoint;
            StickerPoint pn = getTouchPoint(viewParams, event);

            // Scale is the ratio of current to pressed finger distance from the center. Example:
            // center (100,100), press (150,100), now (200,100) give 50 and 100, so d is 2 and a
            // 200 px wide image becomes 400 px.
            float cd = distance(pc, pd), cn = distance(pc, pn);
            float d = (cn / cd);

            int newWidth = (int) (initialWidth * d);
            int newHeight = (int) (initialHeight * d);

            // Margins move back by half the growth to keep the center still: growing from 200 to
            // 400 moves leftMargin back by 100.
            imageParams.leftMargin = initialLeftMargin - (newWidth - initialWidth) / 2;
            imageParams.topMargin = initialTopMargin - (newHeight - initialHeight) / 2;

            imageParams.width = newWidth;
            imageParams.height = newHeight;

            imageView.setLayoutParams(imageParams);

            // calculate rotate
            double dr = Math.acos((((pd.x - pc.x) * (pn.x - pc.x)) + ((pd.y - pc.y) * (pn.y - pc.y))) / (cd * cn));
            // dr is acos of the normalized dot product, the unsigned angle between press and
            // current vectors, here turned into 0 to 180 degrees.
            double angle = dr * 180 / 3.14159265359;
            // Distances are truncated to two decimals, so the cosine can land just outside [-1, 1]
            // and acos yields NaN; the angle then snaps to 180 or 0 by which side the previous
            // angle was on.
            if (Double.isNaN(angle)) {
                if (lastAngle >= 90 && lastAngle <= 270) {
                    angle = 180;
                } else {
                    angle = 0;
                }
            } else if (((pn.y - pc.y) * (pd.x - pc.x)) < ((pd.y - pc.y) * (pn.x - pc.x))) {
                // A negative cross product of the press and current vectors means the turn went
                // the other way, so the angle is mirrored to cover 0 to 360.
                angle = 360 - angle;
            }
            lastAngle = angle;

            // Example: initial rotation 300 plus a 90 degree turn gives 30.
            float rotation = (float) (initialRotation + angle) % 360;
            imageView.setRotation(rotation);

            // scale + translate scale handle view
            StickerPoint p_scale = rotatePoint(center, new StickerPoint(imageView.getLeft() + imageView.getWidth(), imageView.getTop() + imageView.getHeight()), rotation);

            // The scale handle is centered on the image's bottom-right corner rotated about the
            // center, using the handle size captured at the press.
            viewParams.leftMargin = (int) (p_scale.x - viewWidth / 2f);
            viewParams.topMargin = (int) (p_scale.y - viewHeight / 2f);

            v.setLayoutParams(viewParams);

            // translate delete handle view
            StickerPoint p_delete = rotatePoint(center, new StickerPoint(imageView.getLeft(), imageView.getTop()), -rotation);

            // The delete handle uses the same half-size offset but the top-left corner rotated by
            // the negated angle.
            deleteParams.leftMargin = (int) (p_delete.x - viewWidth / 2f);
            deleteParams.topMargin = (int) (p_delete.y - viewHeight / 2f);

            deleteView.setLayoutParams(deleteParams);
        }
        return true;
    }

    private StickerPoint getTouchPoint(FrameLayout.LayoutParams p, MotionEvent e) {
        // getX and getY are relative to the handle, so adding its margins gives the point in the
        // parent layout.
        return new StickerPoint(p.leftMargin + (int) e.getX(), p.topMargin + (int) e.getY());
    }

    private void updateCenter() {
        int cx = imageView.getLeft() + (imageView.getWidth() / 2);
        int cy = imageView.getTop() + (imageView.getHeight() / 2);
        center = new StickerPoint(cx, cy);
    }

    // helpers

    private StickerPoint rotatePoint(StickerPoint pc, StickerPoint pb, float rotateDegree) {

        // Rotates pb about pc: x advances the acos angle of the offset and y the asin angle, each
        // by the rotation. Example: pc (0,0), pb (10,0), 90 degrees give radius 10 and both angles
        // 0, so the result is (0,10) after int truncation.
        float radius = distance(pc, pb);

        double dr = rotateDegree * 3.14159265359 / 180d;

        double cosb = (pb.x - pc.x) / radius;
        double b = Math.acos(cosb);

        double db = b + dr;

        double sinb = (pb.y - pc.y) / radius;
        double asinb = Math.asin(sinb);

        int left = (int) (pc.x + (radius * Math.cos(db)));
        int top = (int) (pc.y + (radius * Math.sin(dr + asinb)));

        return new StickerPoint(left, top);
    }

    private float distance(StickerPoint b1, StickerPoint b2) {
        float dx = b1.x - b2.x;
        float dy = b1.y - b2.y;
        // Truncated to two decimals: sqrt(2) becomes 1.41.
        return (int) (Math.sqrt(dx * dx + dy * dy) * 100f) / 100f;
    }
}
