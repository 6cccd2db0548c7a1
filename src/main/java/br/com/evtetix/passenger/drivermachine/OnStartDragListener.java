package br.com.evtetix.passenger.drivermachine;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Asks the owner of an ItemTouchHelper to start dragging a row (from the row's drag handle).
 */
public interface OnStartDragListener {

    void onStartDrag(RecyclerView.ViewHolder viewHolder);

}
