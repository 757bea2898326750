/*
 * Single callback that requests scrolling and passes a sub-menu index.
 */
package EventListner;

public interface ShouldScrollListner {
    void onShouldScroll(int subMenuIndex);
}
