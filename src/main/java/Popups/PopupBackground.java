/*
 * Holds only a package-private background image adapter field and has no behaviour.
 */
package Popups;

import adapters.BackGroundImageAdapter;

public class PopupBackground {
    BackGroundImageAdapter adapter;

}
