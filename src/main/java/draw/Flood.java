/*
 * Flood holds only a start point, passed to `DrawItem`.
 */
package draw;

public class Flood extends DrawItem {

    public Flood(float startX, float startY) {
        super(startX, startY);
    }
}
