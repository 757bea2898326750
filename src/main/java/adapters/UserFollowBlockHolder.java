/*
 * Looks up the picture, name, action button and spinner views of a user_list_row once per row.
 * Both adapters then read these package-private fields directly when binding.
 */
package adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanneren.docomics.R;

public class UserFollowBlockHolder extends RecyclerView.ViewHolder {
    ImageView profile;
    TextView name;
    Button action;
    View loading;

    public UserFollowBlockHolder(View itemView) {
        super(itemView);
        profile = itemView.findViewById(R.id.profile_image);
        name = itemView.findViewById(R.id.name);
        action = itemView.findViewById(R.id.action);
        loading = itemView.findViewById(R.id.loading);
    }
}
