/*
 * Manages the slide list of the shared Manger: each row shows the slide number, a screenshot and
 * an editable timing. Tapping a row makes that slide current; touching the reorder handle or
 * long-pressing a row asks the OnDragStartListener to start a drag. As an ItemMoveListner, it
 * rearranges or removes entries of the list from getArtBords and adjusts Manger's current index so
 * it keeps pointing at the right slide. Timings are kept between 0.5 and 10 seconds, in 0.5 steps
 * from the arrow buttons.
 */
package adapters;

import EventListner.ItemMoveListner;

import SOLNERIX.FirebaseLogger;

import Views.ArtBord;
import Views.Manger;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.lanneren.docomics.R;

import java.util.ArrayList;

public class SlideMenuAdapter extends RecyclerView.Adapter<SlideMenuViewHolder>
        implements ItemMoveListner {
    /**
     * Set on each press of the reorder handle: true when the touched row is the current slide,
     * false otherwise.
     */
    boolean flag = false;

    /**
     * Implemented by the owner, which starts a drag for the holder it is given.
     */
    public interface OnDragStartListener {
        void onDragStarted(RecyclerView.ViewHolder holder);
    }

    ArrayList<ArtBord> artBords;
    private Context context;
    private Manger manger;

    public OnDragStartListener onDragStartListener;

    public SlideMenuAdapter(Context context, OnDragStartListener onDragStartListener) {
        this.context = context;
        manger = Manger.getInstance(context);
        // The list is fetched once here, and moves and dismissals below change this same list.
        artBords = manger.getArtBords();
        this.onDragStartListener = onDragStartListener;
    }

    @Override
    public SlideMenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.slide_item, parent, false);
        SlideMenuViewHolder rcv = new SlideMenuViewHolder(layoutView);
        return rcv;
    }

    @Override
    public void onBindViewHolder(final SlideMenuViewHolder holder, final int position) {
        final ArtBord artBord = artBords.get(position);
        // Slide numbers are shown 1-based: position 0 shows "1".
        holder.mTextViewSlides.setText("" + (position + 1));
        holder.time.setTypeface(null, Typeface.BOLD);
        holder.mImageViewScreenShot.setImageBitmap(artBord.getScreenShot());
        holder.reorder.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Only the first touch-down starts a drag. Returning false leaves the touch
                // unconsumed.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    Log.i("INVISIBLE", "" + position);

                    if (position == manger.getCurrentArtBordIndex()) {
                        flag = true;
                    } else {
                        flag = false;
                    }
                    onDragStartListener.onDragStarted(holder);
                }
                return false;
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                Log.i("INVISIBLE", "" + position);
                onDragStartListener.onDragStarted(holder);
                return false;
            }
        });
        // Compared by identity, so only the Manger's current slide gets the white highlight; every
        // other row is gray.
        if (artBord == manger.getCurrentArtBord()) {
            holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.white));
            holder.mImageViewScreenShot
                    .setBackgroundDrawable(context.getResources().getDrawable(R.drawable.rectangle_white));
        } else {
            holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.gray));
            holder.mImageViewScreenShot.setBackgroundDrawable(null);
        }
        // slides without a timing get a default of 4 seconds
        if (artBord.getTiming() == 0) {
            artBord.setTiming(4);
        }
        holder.time.setText("" + artBord.getTiming());
        holder.up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A press adds 0.5 and caps the result at 10, so 9.7 becomes 10 rather than 10.2.
                // At 10 or above the press only logs a failure.
                if (artBord.getTiming() < 10) {
                    FirebaseLogger.logEditorEvent(context, "slide_time_up_success");
                    double s = artBord.getTiming() + 0.5;
                    if (s > 10) {
                        s = 10;
                    }
                    artBord.setTiming(s);
                    holder.time.setText("" + artBord.getTiming());
                } else {
                    FirebaseLogger.logEditorEvent(context, "slide_time_up_failed");
                }
            }
        });
        holder.down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A press takes off 0.5 and floors the result at 0.5, so 0.8 becomes 0.5 rather
                // than 0.3. At 0.5 or below the press only logs a failure.
                if (artBord.getTiming() > 0.5) {
                    FirebaseLogger.logEditorEvent(context, "slide_time_down_success");
                    double s = artBord.getTiming() - 0.5;
                    if (s < 0.5) {
                        s = 0.5;
                    }
                    artBord.setTiming(s);
                    holder.time.setText("" + artBord.getTiming());
                } else {
                    FirebaseLogger.logEditorEvent(context, "slide_time_down_failed");
                }
            }
        });
        holder.time.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    FirebaseLogger.logEditorEvent(context, "slide_time_changed_by_keyboard");
                    EditText editText = (EditText) v;
                    String timeText = editText.getText().toString();
                    double time = artBord.getTiming();
                    try {
                        // Typed values are kept between 0.5 and 10, as the buttons keep them. Text
                        // that does not parse keeps the old timing.
                        time = Double.parseDouble(timeText);
                        if (time > 10) {
                            time = 10;
                        }
                        if (time < 0.5) {
                            time = 0.5;
                        }
                    } catch (Exception e) {
                    }
                    artBord.setTiming(time);
                    // The stored value is written back, so the field shows what was kept: typing
                    // "12" leaves "10.0", and unparseable text restores the old timing.
                    editText.setText("" + time);
                }
                Log.v("TAG ", "FOUCS");
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirebaseLogger.logEditorEvent(context, "slide_clicked");
                // After the slide changes, a full rebind moves the white highlight to the newly
                // current row.
                manger.changeArtBord(position);
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public long getItemId(final int position) {
        // Each item id comes from its slide's hashCode, so the id follows the slide, not its
        // position.
        return artBords.get(position).hashCode();
    }

    @Override
    public int getItemCount() {
        return artBords.size();
    }

    /**
     * If the current slide is at index 3 and position 1 is removed, the index becomes 2. An index
     * of 0 is never lowered.
     */
    public void onItemDismiss(int position) {
        artBords.remove(position);
        // keep the current slide index in the list, pointing at the same slide when it stays
        if (position <= manger.getCurrentArtBordIndex() && manger.getCurrentArtBordIndex() > 0) {
            manger.setCurrentArtBordIndex(manger.getCurrentArtBordIndex() - 1);
        }
        notifyDataSetChanged();
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // Remove-then-insert moves one slide. If the current slide is at 2, a move from 2 to 3
        // makes the index 3. If it sits at the target 3, the index becomes 2.
        artBords.add(toPosition, artBords.remove(fromPosition));
        // keep the current slide index pointing at the same slide
        if (manger.getCurrentArtBordIndex() == fromPosition) {
            manger.setCurrentArtBordIndex(toPosition);
        } else if (manger.getCurrentArtBordIndex() == toPosition) {
            manger.setCurrentArtBordIndex(fromPosition);
        }
        Log.i("ONITEMMove", fromPosition + " " + toPosition + " " + manger.getCurrentArtBordIndex());
        notifyDataSetChanged();
    }

    @Override
    public void onDragEnded(int first, int last) {
        FirebaseLogger.logEditorEvent(context, "slide_moved");
        Log.i("slide", "changek");
    }
}
