/*
 * Renders image paths or URLs as a RecyclerView strip of Glide-loaded thumbnails from photo_item,
 * with a default placeholder while each load is pending. setPhotos is the only input; it copies
 * the paths into the adapter's own list, and nothing here reacts to clicks.
 */
package com.Norrilor.Estear.Photo.Editor.app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.Norrilor.Estear.Photo.Editor.app.R;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class PhotoStripAdapter extends RecyclerView.Adapter {
    private Context context;

    public class PhotoStripViewHolder extends RecyclerView.ViewHolder {

        public ImageView image;

        public PhotoStripViewHolder(View v) {
            super(v);
            image = v.findViewById(R.id.img);
        }
    }

    /**
     * Empty at first, so the strip has no items until setPhotos runs.
     */
    private List<String> photos = new ArrayList<>();


    public PhotoStripAdapter(Context c) {
        context = c;
    }

    @Override
    public int getItemCount() {
        return photos.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Valid cast, as createHolder produces every holder of this adapter.
        bindPhoto((PhotoStripViewHolder) holder, position);
    }


    public void bindPhoto(PhotoStripViewHolder holder, int pos) {

        // A recycled thumbnail switches to the placeholder immediately, and Glide discards the
        // view's previous request before loading the new path.
        Glide.with(context).load(photos.get(pos))
                .placeholder(R.drawable.app_image_default)
                .into(holder.image);



    }

    /**
     * Copies the entries, so later changes to photosList do not reach the adapter. A null argument
     * throws after clear(), which leaves the list empty and skips notifyDataSetChanged().
     */
    public void setPhotos(ArrayList<String> photosList) {
        photos.clear();
        photos.addAll(photosList);
        notifyDataSetChanged();
    }


    public PhotoStripViewHolder createHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView attaches the view itself; parent supplies the
        // layout params.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.photo_item, parent, false);

        PhotoStripViewHolder vh = new PhotoStripViewHolder(v);

        return vh;
    }

}
