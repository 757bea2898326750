/*
 * Looks up the four views of a category row once, when the holder is created, so binding code can
 * set them without searching the row again. The fields are package-private for use by adapters in
 * this package.
 */
package adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lanneren.docomics.R;

/**
 * Row views for category_row; view is the tappable area around the radio button.
 */
public class CategoryViewHolder extends RecyclerView.ViewHolder {
    ImageView image;
    TextView title;
    RadioButton radioButton;
    View view;

    public CategoryViewHolder(View itemView) {
        super(itemView);
        image = itemView.findViewById(R.id.image);
        title = itemView.findViewById(R.id.title);
        radioButton = itemView.findViewById(R.id.radio_button);
        view = itemView.findViewById(R.id.view);
    }
}
