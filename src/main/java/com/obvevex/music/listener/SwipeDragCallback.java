/*
 * Maps ItemTouchHelper gestures onto an ItemTouchAdapter. Drags become onItemMove calls, completed
 * swipes become onItemDismiss calls, and a swiped row fades as it slides. Rows implementing
 * TouchableViewHolder are told when a gesture picks them up and when it lets go.
 */
package com.obvevex.music.listener;

import android.graphics.Canvas;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * Extension of ItemTouchHelper.Callback which delivers swipe & drag interaction callbacks to an
 * {@link ItemTouchAdapter}. If the ViewHolder implements {@link TouchableViewHolder} contextual
 * callbacks will be delivered to the active ViewHolder so that it may update its UI accordingly.
 */
public class SwipeDragCallback extends ItemTouchHelper.Callback {

    private final ItemTouchAdapter adapter;
    /**
     * Affects only swipes; dragging by long press stays on either way.
     */
    private boolean swipeEnabled;

    public SwipeDragCallback(ItemTouchAdapter adapter, boolean swipeEnabled){

        this.adapter = adapter;
        this.swipeEnabled = swipeEnabled;
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder holder){

        super.clearView(recyclerView, holder);
        // Resets the fade left by a swipe, since the view may be reused for another row.
        holder.itemView.setAlpha(1.0F);
        if (holder instanceof TouchableViewHolder) {
            ((TouchableViewHolder) holder).onItemClear();
        }
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder holder){

        // Grids can be dragged in all four directions but not swiped. Lists drag vertically and
        // swipe either way horizontally.
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
        } else {
            return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.START | ItemTouchHelper.END);
        }
    }

    @Override
    public boolean isItemViewSwipeEnabled(){

        return swipeEnabled;
    }

    @Override
    public boolean isLongPressDragEnabled(){

        return true;
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder holder, float dX, float dY, int actionState, boolean isCurrentlyActive){

        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            // Fades with distance: a width of 400 and dX of 100 give alpha 0.75, and a full-width
            // slide reaches 0. Negative dX fades the same way through abs.
            final float alpha = 1.0F - Math.abs(dX) / holder.itemView.getWidth();
            holder.itemView.setAlpha(alpha);
            holder.itemView.setTranslationX(dX);
        } else {
            super.onChildDraw(c, recyclerView, holder, dX, dY, actionState, isCurrentlyActive);
        }
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target){

        // Rows of different view types never trade places. The adapter's return value is ignored.
        if (source.getItemViewType() != target.getItemViewType()) {
            return false;
        }

        adapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder holder, int actionState){

        // Only the start of a drag or swipe highlights the row; the reset happens in clearView.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            if (holder instanceof TouchableViewHolder) {
                ((TouchableViewHolder) holder).onItemSelected();
            }
        }

        super.onSelectedChanged(holder, actionState);
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder holder, int direction){

        // The adapter decides what dismissal means; SongListAdapter keeps the row until its undo
        // Snackbar closes.
        adapter.onItemDismiss(holder.getAdapterPosition(), holder);
    }
}
