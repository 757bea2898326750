/*
 * Holds a preview row's single ImageView, found once by id so that binding can set a bitmap
 * without searching again.
 */
package adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.lanneren.docomics.R;

public class PreviewJPEGViewHolder extends RecyclerView.ViewHolder {
    ImageView image;
    public PreviewJPEGViewHolder(View itemView) {
        super(itemView);
        image=(ImageView)itemView.findViewById(R.id.image_main);
    }
}
