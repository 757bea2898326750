/*
 * Holds views for an ad row in a RecyclerView; the constructor only passes the item view to the
 * base class and assigns no field, so every field starts null.
 */
package adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.NativeExpressAdView;

public class AdViewHolder extends RecyclerView.ViewHolder {
    ImageView image,icon;
    TextView text,adver;
    Button button;
    NativeExpressAdView adView;
    View installView;
    public AdViewHolder(View itemView) {
        super(itemView);
    }

}
