/*
 * Builds and shows a focusable drop-down popup that lists the editor's slides in a vertical
 * RecyclerView and offers add, duplicate and delete buttons. The constructor inflates the layout
 * and configures the window before it wires the buttons and the list, because that wiring looks up
 * views inside the inflated layout. Each button asks the shared Manger instance to change its
 * slides and then has the adapter rebind every row. The adapter receives this object, which
 * implements both its scroll and drag callbacks. Dismissal is logged and forwarded to a listener
 * that must be registered before the window closes.
 */
package Popups;

import EventListner.PopupDismissListner;
import EventListner.ShouldScrollListner;

import SOLNERIX.FirebaseLogger;
import SOLNERIX.SimpleItemTouchHelperCallback;

import Views.Manger;

import adapters.SlideMenuAdapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.lanneren.docomics.R;

public class PopupSlides implements ShouldScrollListner, SlideMenuAdapter.OnDragStartListener {
    /**
     * Created in createRecylerView and attached to the list there; onDragStarted passes view
     * holders to it so the adapter can start drags on request.
     */
    ItemTouchHelper mItemTouchHelper;
    private Manger manger;
    private Context mContext;
    private ImageView addNew;
    private ImageView copy;
    private ImageView delete;
    private View mLayout;
    private PopupWindow popupWindow;
    private PopupDismissListner popupDismissListner;
    private RecyclerView mRecyclerView;

    public PopupSlides(Context context) {
        manger = Manger.getInstance(context);
        mContext = context;
        setViewConfig();
        initUiComp();
    }

    public void setViewConfig() {
        LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mLayout = layoutInflater.inflate(R.layout.slides_menu, null);
        popupWindow = new PopupWindow(mContext);
        popupWindow.setContentView(mLayout);
        // Only the width is fixed here; the height depends on where the anchor sits on screen, so
        // show sets it each time.
        popupWindow.setWidth((int) mContext.getResources().getDimension(R.dimen.slide_popup_width));
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                FirebaseLogger.logEditorEvent(mContext, "slides_menu_closed");
                popupDismissListner.OnPopUpDismiss();
            }
        });
    }

    public void setPopupDismissListner(PopupDismissListner popupDismissListner) {
        this.popupDismissListner = popupDismissListner;
    }

    public void initUiComp() {

        addNew = (ImageView) mLayout.findViewById(R.id.addnew);
        addNew.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                FirebaseLogger.logEditorEvent(mContext, "new_slide");
                manger.addNewArtBord();
                // Scrolls to the last index before rebinding; for example, with six slides after
                // the add, it scrolls to position 5.
                mRecyclerView.scrollToPosition(manger.getArtBords().size() - 1);
                // This rebinds every row rather than notifying a single insert, so all rows
                // reflect the Manger's current list.
                mRecyclerView.getAdapter().notifyDataSetChanged();

            }
        });
        copy = (ImageView) mLayout.findViewById(R.id.duplicate);
        copy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                FirebaseLogger.logEditorEvent(mContext, "duplicate_slide");
                manger.addDuplicatedArtbord();
                // Uses the same scroll-then-rebind steps as adding a new slide and targets the
                // final position.
                mRecyclerView.scrollToPosition(manger.getArtBords().size() - 1);
                mRecyclerView.getAdapter().notifyDataSetChanged();

            }
        });
        delete = (ImageView) mLayout.findViewById(R.id.delete);
        delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                FirebaseLogger.logEditorEvent(mContext, "delete_slide");
                manger.deleteArtbord();
                // After a deletion the list is only rebound, so the scroll position is left as it
                // was.
                mRecyclerView.getAdapter().notifyDataSetChanged();

            }
        });

        // This is assigned after the button listeners are set, which works because no click can
        // arrive before the popup is shown; createRecylerView needs it set first.
        mRecyclerView = (RecyclerView) mLayout.findViewById(R.id.recycler_view);
        createRecylerView();

    }

    public void show(final View parent) {
        FirebaseLogger.logEditorEvent(mContext, "slides_menu_opened");
        try {
            // Refreshes the current slide's thumbnail before the list rebinds; any exception is
            // ignored so the menu still opens.
            manger.getCurrentArtBord().refreshScreenShot();
        } catch (Exception e) {
        }
        mRecyclerView.getAdapter().notifyDataSetChanged();
        Handler handler = new Handler();
        // The measuring and showing run in a Runnable posted to the calling thread's Handler with
        // a 1 ms delay instead of running inline.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // Fills in the anchor's top-left position in screen pixels; location[1] is its y
                // coordinate.
                int[] location = new int[2];
                parent.getLocationOnScreen(location);
                // mContext must be an Activity here, or the cast throws ClassCastException.
                DisplayMetrics displayMetrics = new DisplayMetrics();
                ((Activity) mContext).getWindowManager().getDefaultDisplay()
                        .getMetrics(displayMetrics);
                int height = displayMetrics.heightPixels;
                int width = displayMetrics.widthPixels;
                // Height is the screen height minus two top-view heights minus the anchor's y;
                // e.g. a 1920 px screen, a 96 px top view and an anchor at y 150 give 1920 - 192 -
                // 150 = 1578 px.
                popupWindow.setHeight(
                        height - mContext.getResources().getDimensionPixelSize(R.dimen.top_view_height) * 2 - location[1]);
                popupWindow.showAsDropDown(parent);
            }
        }, 1);
    }

    public void createRecylerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(layoutManager);
        SlideMenuAdapter adapter = new SlideMenuAdapter(mContext, this);
        // This must come before setAdapter, because RecyclerView refuses to change stable-id mode
        // once the adapter has registered observers.
        adapter.setHasStableIds(true);
        mRecyclerView.setAdapter(adapter);
        // Touch gestures on rows are handled by SimpleItemTouchHelperCallback, which is given the
        // same adapter.
        ItemTouchHelper.Callback callback =
                new SimpleItemTouchHelperCallback(adapter);
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(mRecyclerView);
    }

    @Override
    public void onShouldScroll(int position) {
        // Takes an adapter position; scrollToPosition jumps there without animating.
        mRecyclerView.scrollToPosition(position);
    }

    @Override
    public void onDragStarted(RecyclerView.ViewHolder viewHolder) {
        // Starts a drag on the given row through the helper attached in createRecylerView, so it
        // must not be called before that method has run.
        mItemTouchHelper.startDrag(viewHolder);
    }
}
