/*
 * Single no-argument callback asking the listener to clear its highlight.
 */
package EventListner;

public interface ShouldClearHighlightListner {

    void shoudClearHighLight();
}
