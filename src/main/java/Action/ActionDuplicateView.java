/*
 * Records the artboard item involved in a duplicate operation; unlike add or delete, it keeps no
 * index.
 */
package Action;

import Views.ArtbordItem;

import android.content.Context;

public class ActionDuplicateView extends Action {
	private ArtbordItem artBordDrawable;

	public ActionDuplicateView(Context context,
			ArtbordItem artBordDrawable) {
		super(context);
		this.artBordDrawable=artBordDrawable;

	}

	public ArtbordItem getArtBordDrawable() {
		return artBordDrawable;
	}

}
