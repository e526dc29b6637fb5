package com.obvevex.music.listener;

import android.support.v7.widget.RecyclerView;

/**
 * An interface for starting a drag. Basically meant for the
 * {@link ItemTouchHelper}.
 */
public interface DragStartListener
{
    /**
     * Called when a view is requesting a start of a drag.
     *
     * @param viewHolder The holder of the view to drag.
     */
    public void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
