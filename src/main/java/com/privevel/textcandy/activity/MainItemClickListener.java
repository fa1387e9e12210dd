/*
 * Turns a RecyclerView item click into a call to MainActivity.onStickerCategoryClick, passing on
 * the nine views captured at construction together with the clicked view and its position. It
 * holds no state beyond those final references, so one instance serves every click on the list it
 * is registered with. What happens to the views is decided entirely by the activity.
 */
package com.privevel.textcandy.activity;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.privevel.textcandy.adapter.RecyclerTouchListener;

public final class MainItemClickListener implements RecyclerTouchListener.OnRecyclerItemClickListener {
    /**
     * Receives every click; like every other field, it is fixed at construction and never
     * reassigned.
     */
    public final MainActivity activity;

    public final AppBarLayout appBarLayout;

    public final AppCompatButton buyButton;

    public final RelativeLayout downloadLayout;

    public final CoordinatorLayout categoryLayout;

    public final RecyclerView recyclerView;

    public final AppCompatButton downloadButton;

    public final RelativeLayout buyLayout;

    public final RelativeLayout stickerListLayout;

    public final AppCompatTextView titleView;

    /**
     * The parameter order differs from the field declaration order; onStickerCategoryClick
     * receives the views in the order given by this constructor's assignments.
     */
    public MainItemClickListener(MainActivity activity, RecyclerView recyclerView, RelativeLayout downloadLayout, RelativeLayout buyLayout, AppCompatButton buyButton, AppBarLayout appBarLayout, AppCompatTextView titleView, RelativeLayout stickerListLayout, AppCompatButton downloadButton, CoordinatorLayout categoryLayout) {
        this.activity = activity;

        this.recyclerView = recyclerView;

        this.downloadLayout = downloadLayout;

        this.buyLayout = buyLayout;

        this.buyButton = buyButton;

        this.appBarLayout = appBarLayout;

        this.titleView = titleView;

        this.stickerListLayout = stickerListLayout;

        this.downloadButton = downloadButton;

        this.categoryLayout = categoryLayout;
    }

    @Override
    public final void onItemClick(View view, int position) {
        // The clicked view and its adapter position come last, after the nine stored views, so the
        // activity can act on both the shared layout and the tapped item.
        this.activity.onStickerCategoryClick(this.recyclerView, this.downloadLayout, this.buyLayout, this.buyButton, this.appBarLayout, this.titleView, this.stickerListLayout, this.downloadButton, this.categoryLayout, view, position);
    }
}
