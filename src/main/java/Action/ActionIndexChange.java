package Action;

import android.content.Context;

/**
 * Records a view moving from one stacking index to another.
 */
public class ActionIndexChange extends Action {
	private int fromIndex;
	private int toIndex;

	public ActionIndexChange(Context context, int fromIndex, int toIndex) {
		super(context);
		this.fromIndex = fromIndex;
		this.toIndex = toIndex;
	}

	public int getFromIndex() {
		return fromIndex;
	}

	public int getToIndex() {
		return toIndex;
	}
}
