/*
 * Records a text resize as two before/after layout pairs: RelativeLayout parameters named big and
 * FrameLayout parameters named small, plus the view concerned. Both pairs are fixed together in
 * the constructor and read through separate getters.
 */
package Action;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

public class ActionResizeText extends Action{
	private RelativeLayout.LayoutParams fromLayoutParamsBig;
	private RelativeLayout.LayoutParams toLayoutParamsBig;
	private FrameLayout.LayoutParams fromLayoutParamsSmall;
	private FrameLayout.LayoutParams toLayoutParamsSmall;
	private View view;
	/**
	 * The argument order is fromBig, toBig, fromSmall, toSmall. Swapping a RelativeLayout argument
	 * with a FrameLayout one fails to compile, but swapping from and to within one pair goes
	 * unnoticed. All objects are kept by reference.
	 */
	public ActionResizeText(Context context,RelativeLayout.LayoutParams fromLayoutParamsBig,
							RelativeLayout.LayoutParams toLayoutParamsBig,FrameLayout.LayoutParams fromLayoutParamsSmall,
							FrameLayout.LayoutParams toLayoutParamsSmall,View view) {
		super(context);
		this.fromLayoutParamsBig = fromLayoutParamsBig;
		this.fromLayoutParamsSmall = fromLayoutParamsSmall;
		this.toLayoutParamsBig = toLayoutParamsBig;
		this.toLayoutParamsSmall = toLayoutParamsSmall;
		this.view = view;
	}
	public RelativeLayout.LayoutParams getFromLayoutParamsBig() {
		return fromLayoutParamsBig;
	}
	public FrameLayout.LayoutParams getFromLayoutParamsSmall() {
		return fromLayoutParamsSmall;
	}
	public FrameLayout.LayoutParams getToLayoutParamsSmall() {
		return toLayoutParamsSmall;
	}
	public RelativeLayout.LayoutParams getToLayoutParamsBig() {
		return toLayoutParamsBig;
	}
	public View getView() {
		return view;
	}

}
