package adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanneren.docomics.R;

/**
 * Row views for project_card_row: the screenshot, the name and the delete button.
 */
public class ProjectCardViewHolder extends RecyclerView.ViewHolder {
    ImageView image;
    TextView title;
    View delete;

    public ProjectCardViewHolder(View itemView) {
        super(itemView);
        image = itemView.findViewById(R.id.image);
        title = itemView.findViewById(R.id.title);
        delete = itemView.findViewById(R.id.delete);
    }
}
