/*
 * Callbacks for moving an item between positions and for dismissing one.
 */
package br.com.evtetix.passenger.drivermachine;

public interface ItemTouchHelperAdapter {

    void onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);

}
