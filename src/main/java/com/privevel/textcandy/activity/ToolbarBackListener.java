package com.privevel.textcandy.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

/**
 * Holds the views handed over at construction and sends a tap on the sticker list toolbar's back
 * button to the activity together with them.
 */
public final class ToolbarBackListener implements View.OnClickListener {
    public final MainActivity activity;

    public final LinearLayout progressLayout;

    public final AppCompatButton downloadButton;

    public final RelativeLayout downloadLayout;

    public final CoordinatorLayout categoryLayout;

    public final RelativeLayout stickerListLayout;

    public ToolbarBackListener(MainActivity mainActivity, LinearLayout linearLayout, AppCompatButton appCompatButton, RelativeLayout relativeLayout, CoordinatorLayout coordinatorLayout, RelativeLayout relativeLayout2) {
        this.activity = mainActivity;

        this.progressLayout = linearLayout;

        this.downloadButton = appCompatButton;

        this.downloadLayout = relativeLayout;

        this.categoryLayout = coordinatorLayout;

        this.stickerListLayout = relativeLayout2;
    }

    @Override
    public final void onClick(View view) {
        // Passes the tapped view after the captured views.
        this.activity.onStickerListBack(this.progressLayout, this.downloadButton, this.downloadLayout, this.categoryLayout, this.stickerListLayout, view);
    }
}
