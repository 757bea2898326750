/*
 * Records a view move as the RelativeLayout parameters before and after, plus the view they belong
 * to.
 */
package Action;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

public class ActionMoveView extends Action{
private RelativeLayout.LayoutParams fromLayoutParams;
private RelativeLayout.LayoutParams toLayoutParams;
private View view;
/**
 * If fromLayoutParams is the same object the view is still using, later edits to those params also
 * change the starting value stored here.
 */
public ActionMoveView(Context context,RelativeLayout.LayoutParams fromLayoutParams,
		RelativeLayout.LayoutParams toLayoutParams,View view) {
	super(context);
	this.fromLayoutParams = fromLayoutParams;
	this.toLayoutParams = toLayoutParams;
	this.view=view;
}
public RelativeLayout.LayoutParams getFromLayoutParams() {
	return fromLayoutParams;
}
public RelativeLayout.LayoutParams getToLayoutParams() {
	return toLayoutParams;
}
public View getView() {
	return view;
}

}
