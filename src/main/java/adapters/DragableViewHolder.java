/*
 * Base holder for rows that react to drag selection; subclasses define what happens on select and
 * clear.
 */
package adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public  abstract class DragableViewHolder extends RecyclerView.ViewHolder{

    public DragableViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void onItemSelected();
    public abstract void  onItemClear();

}
