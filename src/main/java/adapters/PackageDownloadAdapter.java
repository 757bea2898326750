/*
 * Binds each Package of the list to a package_row card: Glide loads the icon from its URL, the
 * title is set, and the whole row becomes the click target. The click serialises that row's
 * Package with Gson and starts SinglePackageActivity with the string, so the next screen rebuilds
 * the object from it. The constructor keeps the caller's list object, so the caller changes that
 * list and then notifies the adapter.
 */
package adapters;

import Api.Package;

import SOLNERIX.GlideApp;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.lanneren.docomics.R;
import com.lanneren.docomics.SinglePackageActivity;

import java.util.ArrayList;

/**
 * The store's packages, icon and title; a tap opens the package's page with its JSON as "data".
 */
public class PackageDownloadAdapter extends RecyclerView.Adapter<ProjectCardViewHolder> {
    ArrayList<Package> packages;
    Context context;

    public PackageDownloadAdapter(ArrayList<Package> packages, Context context) {
        this.packages = packages;
        this.context = context;
    }

    @Override
    public ProjectCardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ProjectCardViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.package_row, parent, false));
    }

    @Override
    public void onBindViewHolder(ProjectCardViewHolder holder, int position) {
        // Final so the anonymous listener captures the package bound at this position; a recycled
        // holder gets a new listener on its next bind, so a tap always opens the package shown.
        final Package pack = packages.get(position);
        GlideApp.with(context).load(pack.getIcon_url()).fitCenter().into(holder.image);
        holder.title.setText(pack.getTitle());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, SinglePackageActivity.class);
                intent.putExtra("data", new Gson().toJson(pack));
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return packages.size();
    }
}
