/*
 * Paired no-argument callbacks marking the start and finish of drawing.
 */
package EventListner;

public interface DrawListner {

    void onDrawStart();

    void onDrawFinish();
}
