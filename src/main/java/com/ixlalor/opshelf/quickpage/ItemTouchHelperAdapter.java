package com.ixlalor.opshelf.quickpage;

/**
 * Notified when an item is dragged so its list can be reordered.
 */
public interface ItemTouchHelperAdapter {

    /**
     * Called when an item is moved.
     *
     * @param fromPosition The start position of the moved item.
     * @param toPosition   The resolved position of the moved item.
     */
    void onItemMove(int fromPosition, int toPosition);
}
