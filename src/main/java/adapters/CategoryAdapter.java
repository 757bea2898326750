/*
 * Lists categories with a thumbnail, name and radio button, keeping a single selection by id. A
 * tap on the row or its inner view checks that row's button and stores its id. It then rebinds
 * every row and calls back into CategoryActivity.showPost. Because binding recomputes each button
 * from the stored id, only the chosen category stays checked.
 */
package adapters;

import Api.Category;

import SOLNERIX.GlideApp;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanneren.docomics.CategoryActivity;
import com.lanneren.docomics.R;

import java.util.ArrayList;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryViewHolder> {
    public static final String TAG = CategoryAdapter.class.getSimpleName();
    ArrayList<Category> categories;
    CategoryActivity context;
    /**
     * Id of the selected category; it defaults to 0, so a category whose id is 0 shows as checked
     * before any tap.
     */
    int idchecked;

    public CategoryAdapter(ArrayList categories, CategoryActivity context) {
        this.categories = categories;
        this.context = context;
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_row, parent, false);
        CategoryViewHolder rcv = new CategoryViewHolder(layoutView);
        return rcv;
    }

    @Override
    public void onBindViewHolder(final CategoryViewHolder holder, final int position) {

        GlideApp.with(context).asBitmap().load(categories.get(position).getImage_thumb_url()).override(700, 300).fitCenter().into(holder.image);

        holder.title.setText(categories.get(position).getName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Log.v("TAG", "ssscleicke");
                // If the tapped row is already checked the stored id is left as is;
                // notifyDataSetChanged then rebinds all rows, which unchecks the row chosen
                // before.
                if (!holder.radioButton.isChecked()) {
                    holder.radioButton.setChecked(true);
                    idchecked=categories.get(position).getId();
                }
                notifyDataSetChanged();
                context.showPost();
            }
        });
        // Same handling as the row click, so a tap on either the row or this view selects the
        // category and triggers showPost.
        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!holder.radioButton.isChecked()) {
                    holder.radioButton.setChecked(true);
                    idchecked=categories.get(position).getId();
                }

                notifyDataSetChanged();

                context.showPost();
            }
        });
        // Recycled holders keep their last checked state, so the button is set explicitly in both
        // branches on every bind.
        if(categories.get(position).getId()==idchecked)
        {
            holder.radioButton.setChecked(true);
        }
        else {
            holder.radioButton.setChecked(false);
        }
    }
    public ArrayList<Category> getImages() {
        return categories;
    }
    @Override
    public int getItemCount() {
        return categories.size();
    }

    public int getIdchecked() {
        return idchecked;
    }
}
