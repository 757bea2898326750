/*
 * Holds one TextView, found with the id from the R class imported from com.facebook.
 */
package adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.facebook.R;

public class DateViewHolder extends RecyclerView.ViewHolder {
    TextView mTextView;

    public DateViewHolder(View itemView) {
        super(itemView);
        mTextView = itemView.findViewById(R.id.text);
    }
}
