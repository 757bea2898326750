/*
 * Records an artboard item that was deleted and the index it sat at, both set once in the
 * constructor.
 */
package Action;

import Views.ArtbordItem;

import android.content.Context;

public class ActionDeleteDrawable extends Action {
	private ArtbordItem artBordDrawable;
	/**
	 * The index is supplied by the caller and stored without a range check.
	 */
	private int atIndex;

	public ActionDeleteDrawable(Context context,
			ArtbordItem artBordDrawable, int atIndex) {
		super(context);
		this.artBordDrawable=artBordDrawable;
		this.atIndex=atIndex;
	}

	public ArtbordItem getArtBordDrawable() {
		return artBordDrawable;
	}

	public int getAtIndex() {
		return atIndex;
	}


}
