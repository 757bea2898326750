/*
 * Holds a slide row's views, found by id in the constructor: the number text, the screenshot, the
 * reorder handle, the up and down arrows and the editable time field. The number text's id comes
 * from the imported R class, the rest from the app's own R. The drag callbacks are empty, so
 * selecting or releasing a row during a drag changes nothing in its views.
 */
package adapters;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.R;

public class SlideMenuViewHolder extends DragableViewHolder {
    TextView mTextViewSlides;
    View mView;
    ImageView mImageViewScreenShot;
    View reorder;
    ImageView up, down;
    EditText time;
    public SlideMenuViewHolder(View itemView) {
        super(itemView);
        mTextViewSlides = itemView.findViewById(R.id.text);
        mView = itemView.findViewById(com.lanneren.docomics.R.id.main_view);
        up = itemView.findViewById(com.lanneren.docomics.R.id.arrow_up);
        down = itemView.findViewById(com.lanneren.docomics.R.id.arrow_down);
        time = itemView.findViewById(com.lanneren.docomics.R.id.time_text);
        mImageViewScreenShot = itemView.findViewById(com.lanneren.docomics.R.id.screenshot);
        reorder = itemView.findViewById(com.lanneren.docomics.R.id.reorder_view);
    }

    @Override
    public void onItemSelected() {

    }

    @Override
    public void onItemClear() {

    }
}
