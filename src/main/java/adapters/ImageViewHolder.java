package adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.lanneren.docomics.R;

/**
 * Row views for image_row: the image and the delete mark shown in delete mode.
 */
public class ImageViewHolder extends RecyclerView.ViewHolder {
    ImageView image;
    View delete;

    public ImageViewHolder(View itemView) {
        super(itemView);
        image = itemView.findViewById(R.id.image);
        delete = itemView.findViewById(R.id.delete);
    }
}
