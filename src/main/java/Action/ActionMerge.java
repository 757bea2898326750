/*
 * Records a merge of two artboard items into one hand-drawn item. It keeps both source items with
 * their indices and the merged result with its own index, so each position can be read back.
 */
package Action;

import Views.ArtBordDrawbleHandDraw;
import Views.ArtbordItem;

import android.content.Context;

public class ActionMerge extends Action  {

	private ArtBordDrawbleHandDraw merged;
	private ArtbordItem item2;
	private int index1;
	private ArtbordItem item1;
	private int index2;
	private int indexMerged;
/**
 * All three indices are stored as given; the constructor does not check that they differ or that
 * they are in range.
 */
public ActionMerge(Context context,ArtbordItem item1,int index1,ArtbordItem item2,int index2,ArtBordDrawbleHandDraw merged,int indexMerged) {
	super(context);
	this.item1 = item1;
	this.index1 = index1;
	this.item2 = item2;
	this.index2 = index2;
	this.merged = merged;
	this.indexMerged = indexMerged;
}
public ArtbordItem getItem1() {
	return item1;
}
public int getIndex1() {
	return index1;
}
public ArtbordItem getItem2() {
	return item2;
}
public int getIndex2() {
	return index2;
}
public ArtBordDrawbleHandDraw getMerged() {
	return merged;
}
public int getIndexMerged() {
	return indexMerged;
}

}
