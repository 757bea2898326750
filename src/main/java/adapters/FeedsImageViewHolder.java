/*
 * Caches the subviews of one comic row, looked up once by id when the holder is created, so
 * binding code can reach them through public fields without searching the view tree on every bind.
 */
package adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.target.Target;
import com.lanneren.docomics.R;

public class FeedsImageViewHolder extends RecyclerView.ViewHolder {
 /**
  * Typed for GIF drawables loaded by Glide; nothing in this class assigns it, so it starts out
  * null.
  */
 Target<GifDrawable> target;
 public ImageView image ;
 public ImageView profile_image ;
 public TextView name ;
 public TextView category ;
 public TextView date ;
 public View gif ;
  public View gifImage;

  public View loading ;
 public View like ;
 public View dislike ;
 public View comment ;
 public ImageView likeImage ;
 public ImageView dislikeImage ;
 public ImageView commentImage ;
 public View menu ;
 public TextView numberOfLikes;
 public TextView numberOfdislikes;
 public TextView numberOfComments;
 public View reportOverlay ;
 public View deleteOverlay ;
 public View topView ;
public View bottomView ;


    /**
     * itemView is the inflated comic row. findViewById returns null for any id the layout lacks,
     * which leaves that field null. Lookups without a cast rely on the generic findViewById
     * inferring the field's type.
     */
    public FeedsImageViewHolder(View itemView) {
        super(itemView);
        image= itemView.findViewById(R.id.image_main);
        profile_image = (ImageView) itemView.findViewById(R.id.profile_image);
        name  = (TextView)  itemView.findViewById(R.id.user_name);
        category  = (TextView)  itemView.findViewById(R.id.category);
        date  = (TextView)  itemView.findViewById(R.id.date);
        gif =  itemView.findViewById(R.id.gif_center);
        gifImage =  itemView.findViewById(R.id.gif);

        loading = itemView.findViewById(R.id.progressbar_loadgif);

        // Each action has a container view, an icon and a count view, each looked up separately.
        like = itemView.findViewById(R.id.like);
        dislike = itemView.findViewById(R.id.dislike);
        comment = itemView.findViewById(R.id.comment);

        likeImage  = itemView.findViewById(R.id.like_icon);
        dislikeImage  = itemView.findViewById(R.id.dislike_icon);
        commentImage  = itemView.findViewById(R.id.comment_icon);
        menu = itemView.findViewById(R.id.menu);

        numberOfLikes = itemView.findViewById(R.id.like_count);
        numberOfdislikes= itemView.findViewById(R.id.dislike_count);
        numberOfComments = itemView.findViewById(R.id.comment_count);

        reportOverlay =  itemView.findViewById(R.id.report_overlay);
        deleteOverlay =  itemView.findViewById(R.id.delete_overlay);

        topView= itemView.findViewById(R.id.top_view);
        bottomView= itemView.findViewById(R.id.bottom_view);


    }
}
