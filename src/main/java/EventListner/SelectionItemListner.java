/*
 * Callbacks for a selected ArtBordDrawable, a selected ArtBordText, no selection, or any selection
 * change.
 */
package EventListner;

import Views.ArtBordDrawable;
import Views.ArtBordText;

public interface SelectionItemListner {
    void onImageSelected(ArtBordDrawable drawable);

    void onTextSelected(ArtBordText item);

    void onNothingSelected();

    void onSelectionChanged();
}
