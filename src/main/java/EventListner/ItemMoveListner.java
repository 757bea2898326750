/*
 * Callbacks for an item moving between positions and for a finished drag.
 */
package EventListner;

public interface ItemMoveListner {

    void onItemMove(int fromPosition, int toPosition);

    void onDragEnded(int fromPos,int toPos);
}
