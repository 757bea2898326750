/*
 * Single callback that gives the scroll direction as a boolean, isScrollDown.
 */
package EventListner;

public interface ProfileScrollListner {
    void onScroll(boolean isScrollDown);
}
