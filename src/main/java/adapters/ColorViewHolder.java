/*
 * Holds the CircleButton of a colour row, looked up once by id when the holder is created.
 */
package adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import at.markushi.ui.CircleButton;

import com.lanneren.docomics.R;

public class ColorViewHolder extends RecyclerView.ViewHolder {

    CircleButton circelViewGroup;

    public ColorViewHolder(View itemView) {
        super(itemView);
        circelViewGroup=itemView.findViewById(R.id.color);
    }
}
