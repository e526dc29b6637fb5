package com.obvevex.music.listener;

/**
 * Interface to notify an item ViewHolder of relevant callbacks from {@link
 * ItemTouchHelper.Callback}.
 */
public interface TouchableViewHolder {

    /**
     * Callback triggered when the {@link ItemTouchHelper.Callback} active
     * this ViewHolder.
     */
    public void onItemSelected();

    /**
     * Callback triggered when the {@link ItemTouchHelper.Callback} clear
     * this ViewHolder.
     */
    public void onItemClear();
}
