/*
 * Shows a row of colour circles for picking either a text colour or a drawing colour, chosen by
 * the flag passed at construction. With TEXT_COLOR a tap recolours the board's selected item, cast
 * to ArtBordText, and stores the colour as the current text colour. With DRAW_COLOR it sets the
 * current drawing colour. In both cases the current board's canvas is then switched to DRAW mode.
 */
package adapters;

import Views.ArtBordText;
import Views.DrawManger;
import Views.Manger;
import Views.TextManager;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanneren.docomics.R;
import com.lanneren.docomics.customviews.CanvasView;

import java.util.ArrayList;

public class ColorAdapter extends RecyclerView.Adapter<ColorViewHolder> {
    public static final int DRAW_COLOR=2;
    public static final int TEXT_COLOR=1;
    ArrayList<Integer> colors;
    Context context;
    /**
     * Expected to be TEXT_COLOR (1) or DRAW_COLOR (2); any other value skips both colour branches,
     * but the tap still sets DRAW mode.
     */
    int flag;
    Manger manger;

    public ColorAdapter(Context context, ArrayList<Integer> colors, int flag) {
        this.context=context;
        this.colors=colors;
        this.flag = flag;
    }

    @Override
    public ColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.color_row, parent, false);
        ColorViewHolder rcv = new ColorViewHolder(layoutView);
        return rcv;
    }
    @Override
    public void onBindViewHolder(ColorViewHolder holder, final int position) {
        holder.circelViewGroup.setColor(colors.get(position));
        holder.circelViewGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (flag==TEXT_COLOR) {
                    // Casts the selected item to ArtBordText, so this assumes a text item is
                    // selected while the text palette is shown.
                    TextManager.editColor(context, (ArtBordText) Manger.getInstance(context).getCurrentArtBord().getSelectedArtbordItem(),
                            colors.get(position));
                    TextManager.setCurrentColor(colors.get(position));
                }
                if (flag==DRAW_COLOR)
                {
                    DrawManger.setCurrentColor(colors.get(position));
                }
                // Runs whatever the flag, so picking a text colour also leaves the canvas in DRAW
                // mode.
                DrawManger.getInstance(context, Manger.getInstance(context).getCurrentArtBord().canvasView).setMode(CanvasView.Mode.DRAW);
            }
        });
    }

    @Override
    public int getItemCount() {
        return colors.size();
    }
}
