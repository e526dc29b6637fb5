package com.obvevex.music.listener;

import android.support.v7.widget.RecyclerView;

/**
 * Interface to listen for a move or dismissal event from a ItemTouchHelper.Callback.
 */
public interface ItemTouchAdapter {

    /**
     * Listen for a move event.
     *
     * @param fromPosition from position.
     * @param toPosition   to position.
     * @return true if item moved.
     * @see RecyclerView.ViewHolder#getAdapterPosition()
     */
    boolean onItemMove(int fromPosition, int toPosition);

    /**
     * Listen for a dismiss event.
     *
     * @param position position dismissed.
     * @param holder   holder for position.
     * @see RecyclerView.ViewHolder#getAdapterPosition()
     */
    void onItemDismiss(int position, RecyclerView.ViewHolder holder);
}
