/*
 * Single no-argument callback asking the listener to refresh its UI.
 */
package EventListner;

public interface ShouldUpdateUiListner {

    void shouldUpdateUi();
}
