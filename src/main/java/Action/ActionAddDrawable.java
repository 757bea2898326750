/*
 * Records an artboard item that was added, together with the index it occupies on the artboard.
 * Both are fixed at construction and read through getters.
 */
package Action;

import Views.ArtbordItem;

import android.content.Context;

public class ActionAddDrawable extends Action {
    private ArtbordItem artBordDrawable;
	/**
	 * The position is recorded as the caller supplied it; this class does not check it against the
	 * artboard's size.
	 */
	private int indexInArtBord;

    public ActionAddDrawable(Context context,
                             ArtbordItem artBordDrawable, int indexInArtBord) {
        super(context);
        this.artBordDrawable=artBordDrawable;
        this.indexInArtBord=indexInArtBord;

    }
	public ArtbordItem getArtBordDrawable() {
		return artBordDrawable;
	}
	public int getIndexInArtBord() {
		return indexInArtBord;
	}
}
