/*
 * Wraps a given view, which ArtBord passes as its CanvasView, as an ArtbordItem; initView, both
 * duplicate methods and getBitmapFromView all return null.
 */
package Views;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import java.io.IOException;

public class ArtBordDraw extends ArtbordItem {

	public ArtBordDraw(Context context ,View  view) {
		super(context);
		this.view = view  ;
	}

	@Override
	public View initView() {
		return null;

	}

	@Override
	public ArtbordItem duplicate() throws IOException {
		return null;
	}

	@Override
	public ArtbordItem duplicateWhileKeepingPostion() throws IOException {
		return null;
	}
	@Override
	public Bitmap getBitmapFromView() {
		return null;
	}
}
