/*
 * Shows a list of bitmaps already held in memory, one per row. Each row is sized to a quarter of
 * the display height when it is created.
 */
package adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.lanneren.docomics.R;

import java.util.ArrayList;

public class PreviewJPEGAdapter extends RecyclerView.Adapter<PreviewJPEGViewHolder>{
    /**
     * Kept by reference, so the count and contents follow whatever the caller holds in this list.
     */
    ArrayList<Bitmap> bitmaps;
    Context context;
    public PreviewJPEGAdapter(Context context,ArrayList<Bitmap> bitmaps){
        this.context=context;
        this.bitmaps=bitmaps;
    }
    @Override
    public PreviewJPEGViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The display size is read again each time a view holder is created, not cached.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int x = size.x;
        int height=size.y;

        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.image_item, parent, false);
        // each preview item takes a quarter of the screen height
        int heightT=height/4;
        // Integer division sets the height: a 1920-pixel-tall display gives rows of 480 pixels,
        // and 1921 also gives 480.
        layoutView.getLayoutParams().height=heightT;
        PreviewJPEGViewHolder rcv = new PreviewJPEGViewHolder(layoutView);
        return rcv;
    }

    @Override
    public void onBindViewHolder(final PreviewJPEGViewHolder holder, final int position) {
        // The bitmap is set directly, with no loading library or scaling.
        holder.image.setImageBitmap(bitmaps.get(position));
        Log.v("v",position+"");

    }


    @Override
    public int getItemCount() {
        return bitmaps.size();
    }
}
