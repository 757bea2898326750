/*
 * Abstract base that keeps the Android Context each action subclass passes up through its
 * constructor.
 */
package Action;

import android.content.Context;

public abstract class Action {
    private Context context;

    public Action(Context context){
      this.context=context;
    }
}
