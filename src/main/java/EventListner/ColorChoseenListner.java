/*
 * Single callback that passes a chosen color as an int value.
 */
package EventListner;

public interface ColorChoseenListner {

    void onColorChossen(int color);
}
