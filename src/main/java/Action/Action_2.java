package Action;

import android.content.Context;

/**
 * Base of every undoable action; the context is stored but never read here.
 */
public abstract class Action_2 {
    private Context context;

    public Action_2(Context context){
      this.context=context;
    }
}
