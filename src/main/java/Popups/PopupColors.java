/*
 * Shows a dropdown popup of twelve fixed colours laid out in two horizontal rows. The constructor
 * inflates popup_colors and fixes the window's size once. Each call to show rebuilds the colour
 * list and attaches a new ColorAdapter that receives the caller's flag, then opens the window
 * below the anchor view.
 */
package Popups;

import adapters.ColorAdapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.lanneren.docomics.R;

import java.util.ArrayList;

public class PopupColors {
    private View layout;
    private PopupWindow popupWindow;
    private Context mContext;
    private ArrayList<Integer> dataSource;
    private RecyclerView mRecyclerView;

    /**
     * Creates a new list on each call, so every adapter gets its own twelve-entry list in this
     * fixed order.
     */
    public void prepareDataSource() {
        dataSource = new ArrayList<>();
        dataSource.add(Color.BLACK);
        dataSource.add(Color.GRAY);
        dataSource.add(Color.rgb(134, 83, 39));
        dataSource.add(Color.GREEN);
        dataSource.add(Color.BLUE);
        dataSource.add(Color.rgb(253, 107, 7));
        dataSource.add(Color.WHITE);
        dataSource.add(Color.rgb(251, 0, 255));
        dataSource.add(Color.CYAN);
        dataSource.add(Color.rgb(108, 0, 108));
        dataSource.add(Color.RED);
        dataSource.add(Color.YELLOW);


    }

    public PopupColors(Context context) {
        mContext = context;
        layout = ((LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popup_colors, null);
        popupWindow = new PopupWindow(context);
        popupWindow.setContentView(layout);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // getDimension returns pixels as a float, and the cast drops the fraction: 120.7 px
        // becomes 120.
        popupWindow.setHeight((int) context.getResources().getDimension(R.dimen.color_popup_popup_size));
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

    }

    /**
     * Builds the adapter before showing, so the flag passed here reaches the colour adapter on
     * every opening.
     */
    public void show(View parent, int flag) {
        createRecyclerView(flag);

        popupWindow.showAsDropDown(parent);
    }

    public void createRecyclerView(int flag) {
        prepareDataSource();
        mRecyclerView = (RecyclerView) layout.findViewById(R.id.recycler_view);
        // Two spans laid out horizontally make two rows, so the twelve colours fill six columns.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(layoutManager);

        ColorAdapter adapter = new ColorAdapter(mContext, dataSource, flag);
        mRecyclerView.setAdapter(adapter);
    }

    public void dismiss() {
        popupWindow.dismiss();

    }
}
