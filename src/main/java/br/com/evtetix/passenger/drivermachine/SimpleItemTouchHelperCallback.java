/*
 * Connects an ItemTouchHelper to an ItemTouchHelperAdapter: dragging a row up or down calls
 * onItemMove with the source and target positions, and swiping it sideways calls onItemDismiss.
 * Swipe and long-press drag each follow a flag that is on by default, and an optional
 * OnTouchCallback hears when a drag begins and when any row is released.
 */
package br.com.evtetix.passenger.drivermachine;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * ItemTouchHelper callback that moves and dismisses rows through an ItemTouchHelperAdapter.
 * Vertical drag, horizontal swipe; swipe and long-press drag can be turned off.
 */
public class SimpleItemTouchHelperCallback extends ItemTouchHelper.Callback {

    /**
     * Told when a drag starts (the action state, e.g. ItemTouchHelper.ACTION_STATE_DRAG) and when
     * the row is released (1).
     */
    public interface OnTouchCallback {
        void onTouchReleased(int actionState);
    }

    private final ItemTouchHelperAdapter adapter;
    private boolean allowSwipe = true;
    private boolean allowLongPressDrag = true;
    private OnTouchCallback onTouchCallback;

    public SimpleItemTouchHelperCallback(ItemTouchHelperAdapter adapter) {
        this.adapter = adapter;
    }

    public void setAllowSwipe(boolean allowSwipe) {
        this.allowSwipe = allowSwipe;
    }

    public void setAllowLongPressDrag(boolean allowLongPressDrag) {
        this.allowLongPressDrag = allowLongPressDrag;
    }

    public void setOnTouchCallback(OnTouchCallback onTouchCallback) {
        this.onTouchCallback = onTouchCallback;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return allowLongPressDrag;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return allowSwipe;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Drag is limited to up and down and swipe to both horizontal directions; allowSwipe
        // decides whether a swipe can start, and allowLongPressDrag only decides whether a long
        // press starts a drag.
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        int swipeFlags = ItemTouchHelper.START | ItemTouchHelper.END;
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        adapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
        // Returning true tells ItemTouchHelper the move took place, so it keeps reporting moves as
        // the row passes others.
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        adapter.onItemDismiss(viewHolder.getAdapterPosition());
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        // Only the start of a drag is reported here; swipes and the idle state are not.
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && onTouchCallback != null) {
            onTouchCallback.onTouchReleased(actionState);
        }
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        if (onTouchCallback != null) {
            // Runs whenever an interaction with the row ends, whether drag or swipe, and always
            // passes the literal 1.
            onTouchCallback.onTouchReleased(1);
        }
    }
}
