package com.privevel.textcandy.activity;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.privevel.textcandy.adapter.RecyclerTouchListener;

/**
 * Holds the views handed over at construction and sends each list item click back to the activity
 * together with them.
 */
public final class MainItemClickListener implements RecyclerTouchListener.OnRecyclerItemClickListener {
    public final MainActivity activity;

    public final AppBarLayout appBarLayout;

    public final AppCompatButton firstButton;

    public final RelativeLayout firstLayout;

    public final CoordinatorLayout coordinatorLayout;

    public final RecyclerView recyclerView;

    public final AppCompatButton secondButton;

    public final RelativeLayout secondLayout;

    public final RelativeLayout thirdLayout;

    public final AppCompatTextView titleView;

    /**
     * The parameter order differs from the field declaration order; openStickerPack receives
     * the views in the order given by this constructor's assignments.
     */
    public MainItemClickListener(MainActivity mainActivity, RecyclerView recyclerView2, RelativeLayout relativeLayout, RelativeLayout relativeLayout2, AppCompatButton appCompatButton, AppBarLayout appBarLayout2, AppCompatTextView appCompatTextView, RelativeLayout relativeLayout3, AppCompatButton appCompatButton2, CoordinatorLayout coordinatorLayout2) {
        this.activity = mainActivity;

        this.recyclerView = recyclerView2;

        this.firstLayout = relativeLayout;

        this.secondLayout = relativeLayout2;

        this.firstButton = appCompatButton;

        this.appBarLayout = appBarLayout2;

        this.titleView = appCompatTextView;

        this.thirdLayout = relativeLayout3;

        this.secondButton = appCompatButton2;

        this.coordinatorLayout = coordinatorLayout2;
    }

    @Override
    public final void onItemClick(View view, int i) {
        // Passes the clicked view and its position after the captured views.
        this.activity.openStickerPack(this.recyclerView, this.firstLayout, this.secondLayout, this.firstButton, this.appBarLayout, this.titleView, this.thirdLayout, this.secondButton, this.coordinatorLayout, view, i);
    }
}
