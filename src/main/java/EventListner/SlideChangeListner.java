/*
 * Single callback that passes the index of the new slide.
 */
package EventListner;

public interface SlideChangeListner {
   void onSlideChanged(int index);
}
