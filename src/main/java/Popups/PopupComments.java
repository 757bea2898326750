/*
 * Shows a full-screen sheet of comments for one post, lets a logged-in user post a new comment,
 * and loads more pages as the list is scrolled to its end. The constructor runs initView, which
 * inflates the layout, wires the listeners, requests the first page and builds the PopupWindow;
 * show must then be called to display it. The first page fills the comments list and creates the
 * adapter, and later pages and newly posted comments go into that same list before the adapter is
 * refreshed. The isLoading and done flags limit paging to one next-page request at a time and stop
 * it once no next link remains.
 */
package Popups;

import Api.AsyncTaskListener;
import Api.Comment;
import Api.CommentWall;
import Api.Connection;
import Api.User;

import SOLNERIX.CallbackMangerCreator;
import SOLNERIX.DensityUtil;

import adapters.CommentsAdapter;

import android.animation.Animator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.media.MediaPlayer;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanneren.docomics.R;

import java.util.ArrayList;

public class PopupComments
{
    /**
     * Created only in initRecyclerView, so it stays null until the first page of comments has
     * arrived.
     */
    CommentsAdapter adapter;
    /**
     * The list the adapter displays; null before the first page, after which new comments are
     * inserted at index 0 and later pages appended.
     */
    ArrayList<Comment> comments;
    /**
     * Holds the most recently loaded page, whose next link decides what the next scroll-to-bottom
     * requests.
     */
    CommentWall commentWall;
    PopupWindow popupWindow;
    Context context;
    View contentView;
    View body;
    View overlay;
    View close;
    EditText commentText;
    View commentBar;
    String post_id;
    /**
     * True while a next-page request is running, so repeated scroll-state events at the bottom do
     * not start duplicate requests.
     */
    boolean isLoading=false;
    /**
     * Set once the bottom is reached with no next link; after that no further page is requested.
     */
    boolean done=false;
    ImageView comment;
    RecyclerView recyclerView;
    /**
     * All setup happens here, including the first-page network request, so constructing the object
     * already starts loading.
     */
    public PopupComments(Context context,String post_id)
    {
        this.context=context;
        this.post_id=post_id;
        initView();
    }
    public void initView()
    {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        contentView=layoutInflater.inflate(R.layout.popup_comment,null);
        body=contentView.findViewById(R.id.popupwhite);
        overlay=contentView.findViewById(R.id.overlay);
        close = contentView.findViewById(R.id.close);
        // Slides the sheet down by its own height and dismisses the window only when that
        // animation ends, so the sheet visibly leaves before the window goes.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                body.animate().yBy(body.getHeight()).setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        popupWindow.dismiss();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                }).start();
            }
        });
        comment = (ImageView) contentView.findViewById(R.id.comment);
        comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A logged-out user gets this popup closed and a login popup opened instead;
                // nothing is posted.
                if(!User.getInstance(context).isLoggedIn(context))
                {
                    popupWindow.dismiss();
                    PopupLogin popupLogin = new PopupLogin(context, CallbackMangerCreator.getInstance());
                    popupLogin.show(new TextView(context));
                }
                else {
                    // Empty text does nothing, but whitespace-only text is not empty and is still
                    // posted.
                    if(!commentText.getText().toString().isEmpty())
                    {
                        // Grays the send icon and disables it and the text field so the same text
                        // cannot be sent twice while the request runs; each of the three callbacks
                        // below re-enables both.
                        comment.getDrawable().setColorFilter(context.getResources().getColor(R.color.gray), PorterDuff.Mode.SRC_ATOP);
                        comment.setEnabled(false);
                        commentText.setEnabled(false);
                        MediaPlayer player = MediaPlayer.create(context, R.raw.comment);
                        // The player releases itself when the sound finishes, so no reference to
                        // it needs to be kept.
                        player.setOnCompletionListener(MediaPlayer::release);
                        player.start();
                        Connection.commentOnPost(context, post_id, commentText.getText().toString(), User.getInstance(context).getAccessToken(), new AsyncTaskListener() {
                            @Override
                            public void onTaskComplete(Object o) {
                                Comment mcomment = Comment.getCommentFromJSON(o);
                                // The posted comment is inserted at the top once the list is there
                                // (else the first page brings it), and the text field is cleared
                                // only when the post succeeds.
                                if (comments != null) {
                                    comments.add(0,mcomment);
                                    recyclerView.getAdapter().notifyDataSetChanged();
                                }
                                // Restores the primary color that was replaced by gray when
                                // sending started.
                                comment.getDrawable().setColorFilter(context.getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP);
                                comment.setEnabled(true);
                                commentText.setEnabled(true);
                                commentText.setText("");
                            }

                            @Override
                            public void onError(Object object) {
                                // On failure the controls are restored but the text is kept, so
                                // the user can send it again.
                                comment.getDrawable().setColorFilter(context.getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP);
                                comment.setEnabled(true);
                                commentText.setEnabled(true);
                            }

                            @Override
                            public void onInternetConnectionFailed() {
                                comment.getDrawable().setColorFilter(context.getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP);
                                comment.setEnabled(true);
                                commentText.setEnabled(true);
                            }
                        });

                    }
                }
            }
        });
        // Assigned after the send listener is attached; that is fine because the listener reads
        // commentText only when clicked.
        commentText = (EditText) contentView.findViewById(R.id.comment_text);
        recyclerView = (RecyclerView) contentView.findViewById(R.id.recycler_view);
        recyclerView.startNestedScroll(RecyclerView.SCROLL_INDICATOR_TOP);
        commentBar = contentView.findViewById(R.id.comment_bar);
        // Setting a click listener makes the bar clickable, so taps on it are consumed by the bar
        // itself rather than reaching views beneath it.
        commentBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        // Errors and connection failures are ignored here, leaving comments null and no adapter
        // set.
        Connection.getCommentsOnPost(context,post_id, new AsyncTaskListener() {
            @Override
            public void onTaskComplete(Object o) {
                commentWall=CommentWall.getCommentWallFromJSON(o);
                comments=commentWall.getComments();
                initRecyclerView();
            }

            @Override
            public void onError(Object object) {

            }

            @Override
            public void onInternetConnectionFailed() {

            }
        });
        // Acts only on scroll-state changes, and only when the last visible row is the final
        // adapter item.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(final RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager)recyclerView.getLayoutManager();
                // For example, with 20 items this is true when position 19 is the last visible
                // row.
                if(linearLayoutManager.findLastVisibleItemPosition()==recyclerView.getAdapter().getItemCount()-1)
                {
                   if(!isLoading&&commentWall.getLink().getNext()!=null&&!done)
                    {
                        // isLoading is set while the request is in flight and cleared when it
                        // ends.
                        isLoading = true;
                        Connection.loadWithLink(context, commentWall.getLink().getNext().getHref(), new AsyncTaskListener() {
                            @Override
                            public void onTaskComplete(Object o) {
                                isLoading=false;
                                commentWall=CommentWall.getCommentWallFromJSON(o);
                                // Appending keeps older comments in order, and replacing
                                // commentWall above means the next bottom-reach follows the new
                                // page's next link.
                                comments.addAll(commentWall.getComments());
                                recyclerView.getAdapter().notifyDataSetChanged();
                            }

                            @Override
                            public void onError(Object object) {
                                isLoading=false;
                            }

                            @Override
                            public void onInternetConnectionFailed() {
                                isLoading=false;
                            }
                        });
                    } else if (!isLoading)
                   {
                       done = true;
                       adapter.setDone(true);
                       adapter.notifyDataSetChanged();
                   }
                }

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

            }
        });
        // Dragging resizes the sheet; releasing it expands to full screen when nearly full, otherwise dismisses it.
        body.setOnTouchListener(new View.OnTouchListener() {
            // y1 is the last raw touch Y, height1 the sheet height being tracked during the drag,
            // height2 the comment bar height used as the lower limit.
            float y1;
            float y2;
            int height2;
            int height1;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Masking drops the pointer-index bits so multi-touch events still match these
                // cases.
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN: {
                        // Raw Y is in screen coordinates, so it does not shift as the sheet
                        // resizes under the finger.
                        y1 = event.getRawY();
                        height1 = v.getHeight();
                        height2 = commentBar.getHeight();
                        Log.i("ACTION", "DOWN");
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        RelativeLayout.LayoutParams relParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, v.getHeight());
                        // Threshold is screen height minus DensityUtil.dip2px(context, 100); if
                        // that value is 300 on a 1920-pixel screen, a 1700-pixel sheet snaps to
                        // full screen and a 1500-pixel one slides away and dismisses.
                        if (v.getHeight() > getScreenDimn()[1]-(DensityUtil.dip2px(context,100))) {
                            relParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
                            relParams.bottomMargin = 0;
                            relParams.topMargin = 0;
                            v.setLayoutParams(relParams);
                        } else {
                            v.animate().yBy(v.getHeight()).setListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    popupWindow.dismiss();
                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {

                                }

                                @Override
                                public void onAnimationRepeat(Animator animation) {

                                }
                            }).start();

                        }
                        break;
                    }
                    case MotionEvent.ACTION_MOVE:
                        y2=event.getRawY();
                        // Resizing stops once the sheet is no taller than the comment bar; the
                        // check uses the view's laid-out height, which can lag the params set by
                        // earlier moves.
                        if (v.getHeight() > height2) {
                            RelativeLayout.LayoutParams relParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height1);
                            // Dragging down shrinks the sheet: with height1 1000 and the finger
                            // moving from 500 to 540, height becomes 960 and topMargin 1920 − 960
                            // = 960 on a 1920-pixel screen, keeping the sheet pinned to the
                            // bottom.
                            relParams.height -= (y2-y1);
                            relParams.topMargin = getScreenDimn()[1]-relParams.height;
                            relParams.bottomMargin = 0;
                            v.setLayoutParams(relParams);
                            Log.i("ACTION", "MOVE"+relParams.topMargin+" "+relParams.height+" "+v.getHeight()+" "+ (y2-y1));
                            // Updating y1 makes each move apply only its own delta, while height1
                            // carries the accumulated height.
                            y1=y2;
                            v.invalidate();
                            height1=relParams.height;
                        }
                        break;
                }
                // Consuming every event, including ACTION_DOWN, keeps the later MOVE and UP events
                // of the gesture coming to this listener.
                return true;
            }
        });
        // The window fills the screen; where the sheet sits is controlled by the body's layout
        // params.
        popupWindow = new PopupWindow(contentView);
        popupWindow.setContentView(contentView);
        getScreenDimn();
        popupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        popupWindow.setClippingEnabled(true);
        // setElevation exists only from API 21.
        if(Build.VERSION.SDK_INT >= 21) {
            popupWindow.setElevation(20);
        }
        // Focusable so the comment field can take keyboard input inside the popup.
        popupWindow.setFocusable(true);
        popupWindow.update();
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        initUIComp();
    }

    public void initUIComp()
    {

    }

    /**
     * Centers the full-screen window over the parent, slides the sheet up with bottom_up (kept at
     * its end state by fill-after) and fades the overlay from 0.1 to 1 over 200 ms.
     */
    public void show(View parent)
    {
        popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
        Animation animation = AnimationUtils.loadAnimation(context,R.anim.bottom_up);
        animation.setFillAfter(true);
        body.startAnimation(animation);
        body.setVisibility(View.VISIBLE);
        overlay.setAlpha((float) .1);
        overlay.setVisibility(View.VISIBLE);
        overlay.animate().alpha((float) 1.0).setDuration(200).start();
    }
    /**
     * Returns {width, height} in pixels; callers use index 1, the height.
     */
    public int[] getScreenDimn()
    {
        Resources resources = context.getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;
        int[] dim=new int[]{width,height};
        return dim;
    }
    /**
     * Called from the first-page callback; a page of fewer than 20 comments, for example 12, marks
     * the adapter done at once, while the done field itself is set only by the scroll listener.
     */
    public void initRecyclerView()
    {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new CommentsAdapter(comments,context);
        if(comments.size()<20)
        {
            adapter.setDone(true);
        }
        recyclerView.setAdapter(adapter);
    }
}
