/*
 * Routes each click to onDoubleClick when it comes within 300 ms of uptime after the previous
 * click, otherwise to onSingleClick.
 */
package com.privevel.textcandy.stickerview;

import android.os.SystemClock;
import android.view.View;

public abstract class DoubleClickListener implements View.OnClickListener {
    private long lastClickTime = 0;

    public abstract void onDoubleClick(View v);

    public abstract void onSingleClick(View v);

    @Override
    public void onClick(View v) {
        long clickTime = SystemClock.uptimeMillis();
        if (clickTime - lastClickTime < 300) {
            onDoubleClick(v);
        } else {
            onSingleClick(v);
        }

        // Also updated after double clicks, so a third quick click counts as double too.
        lastClickTime = clickTime;
    }
}
