/*
 * Single no-argument callback that signals a popup was dismissed.
 */
package EventListner;

public interface PopupDismissListner {

    void OnPopUpDismiss();
}
