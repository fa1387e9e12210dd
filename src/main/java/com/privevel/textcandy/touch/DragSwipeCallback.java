package com.privevel.textcandy.touch;

import android.graphics.Canvas;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Swipe and long-press drag both start disabled, and callers turn them on through the setters.
 */
public class DragSwipeCallback extends ItemTouchHelper.Callback {
    private final ItemTouchListener moveListener;
    private boolean swipeEnabled = false;
    private boolean longPressDragEnabled = false;

    public DragSwipeCallback(ItemTouchListener moveListener) {
        this.moveListener = moveListener;
    }

    /**
     * Only a non-idle state highlights the holder. Returning to idle is left to clearView.
     */
    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // We only want the active item to change
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            if (viewHolder instanceof ItemTouchViewHolder) {
                ItemTouchViewHolder itemTouchViewHolder = (ItemTouchViewHolder) viewHolder;
                itemTouchViewHolder.onItemSelected();
            }
        }

        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Alpha is reset to 1 because a swipe lowers it in onChildDraw(). Without this, a reused view would
        // stay faded.
        super.clearView(recyclerView, viewHolder);

        // Clear current item's state
        viewHolder.itemView.setAlpha(1.0f);

        // Tell the view holder it's time to restore it's idle state
        if (viewHolder instanceof ItemTouchViewHolder) {
            ItemTouchViewHolder itemTouchViewHolder = (ItemTouchViewHolder) viewHolder;
            itemTouchViewHolder.onItemClear();
        }
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // Only allow items of the same type to be swapped
        if (source.getItemViewType() != target.getItemViewType()) {
            return false;
        }

        // Tell the subscriber that the item was actually moved
        moveListener.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());

        // True is returned whatever onItemMove answers.
        return true;
    }

    /**
     * Any swipe direction dismisses the item.
     */
    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        moveListener.onItemDismiss(viewHolder.getAdapterPosition());
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return swipeEnabled;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return longPressDragEnabled;
    }

    public void setSwipeEnabled(boolean swipeEnabled) {
        this.swipeEnabled = swipeEnabled;
    }

    public void setLongPressDragEnabled(boolean longPressDragEnabled) {
        this.longPressDragEnabled = longPressDragEnabled;
    }

    @Override
    public void onChildDraw(Canvas canvas, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dx, float dy, int actionState, boolean isCurrentlyActive) {
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            // Fade out the view as it is swiped out of the parent's bounds
            final float alpha = 1.0f - Math.abs(dx) / viewHolder.itemView.getWidth();
            // Example: a width of 200 and dx of -50 give an alpha of 0.75, and dx of 200 gives 0.
            viewHolder.itemView.setAlpha(alpha);
            viewHolder.itemView.setTranslationX(dx);
        } else {
            // Drags and idle states use the default drawing.
            super.onChildDraw(canvas, recyclerView, viewHolder, dx, dy, actionState, isCurrentlyActive);
        }
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Grids get drag in all four directions and no swipe. Other layouts get vertical drag and
        // swipe toward start or end.
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            // Set movement flags based on the layout manager
            final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            final int swipeFlags = 0;

            return ItemTouchHelper.Callback.makeMovementFlags(dragFlags, swipeFlags);
        } else {
            final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            // START and END follow layout direction, so swipe directions mirror in right-to-left
            // layouts.
            final int swipeFlags = ItemTouchHelper.START | ItemTouchHelper.END;

            return ItemTouchHelper.Callback.makeMovementFlags(dragFlags, swipeFlags);
        }
    }
}
