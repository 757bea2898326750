/*
 * Single callback that passes the newly selected index as an int.
 */
package EventListner;

public interface SelectionListner {
    void onSelectionChanged(int selectedIndex);
}
