package adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Holder for loading_row, the spinner shown at the end of a list while the next page loads.
 */
public class LoadingViewHolder extends RecyclerView.ViewHolder {

    public LoadingViewHolder(View itemView) {
        super(itemView);
    }
}
