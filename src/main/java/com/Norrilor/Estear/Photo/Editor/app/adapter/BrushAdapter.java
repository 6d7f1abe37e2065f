/*
 * Supplies a RecyclerView with one image cell per brush path string, loading each image through
 * the Universal Image Loader instance handed to the constructor. onCreateViewHolder builds a row
 * through createHolder, and onBindViewHolder casts it back and fills it in bindBrush. A tap on the
 * row or on its image reports the adapter position to the listener set by setOnItemClickListener.
 * The list is the caller's own object, not a copy.
 */
package com.Norrilor.Estear.Photo.Editor.app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.Norrilor.Estear.Photo.Editor.app.Activity.MagicActivity;
import com.Norrilor.Estear.Photo.Editor.app.CommonDataUtils.stickerview.StaticUitls.Logger;
import com.Norrilor.Estear.Photo.Editor.app.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class BrushAdapter extends RecyclerView.Adapter {

    private Context context;
    private ImageLoader imageLoader;
    private OnItemClickListener listener;
    private List<String> brushes = new ArrayList<>();

    /**
     * Keeps a reference to brushesList rather than copying it, so edits the caller makes show up
     * on later binds once the caller notifies the adapter.
     */
    public BrushAdapter(MagicActivity c, ArrayList<String> brushesList, ImageLoader imageLoader2) {
        context = c;
        brushes = brushesList;
        this.imageLoader = imageLoader2;
    }


    @Override
    public int getItemCount() {
        return brushes.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public interface OnItemClickListener {
        public void onItemClick(View v, int position);
    }

    public class BrushViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {


        public ImageView image;

        public BrushViewHolder(View v) {
            super(v);
            image = v.findViewById(R.id.iv_main_gallery);
            v.setTag(v);
            v.setOnClickListener(this);

            image.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            // getAdapterPosition gives -1 (RecyclerView.NO_POSITION) when the item was removed and
            // layout has not run yet, and that value reaches the listener as is.
            if (listener != null) {
                listener.onItemClick(v, getAdapterPosition());
            }
        }
    }

    public void setOnItemClickListener(final OnItemClickListener onItemClickListener) {
        this.listener = onItemClickListener;
    }

    public void bindBrush(BrushViewHolder holder, int pos) {

        String item = brushes.get(pos);

        System.out.println("emoji_path......................" + item.toString());


        try {

            // Blanks the view before the asynchronous load, so a recycled holder does not keep
            // showing the previous brush while the new one arrives.
            holder.image.setImageResource(0);
            holder.image.setImageBitmap(null);

            imageLoader.displayImage(brushes.get(pos), holder.image);


        } catch (Exception e) {
            Logger.logException(e);
        }


    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder is the only source of holders for this adapter.
        bindBrush((BrushViewHolder) holder, position);
    }

    public BrushViewHolder createHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView adds the row itself; parent is still passed
        // so its layout params are applied.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item_brush, parent, false);

        BrushViewHolder vh = new BrushViewHolder(v);

        return vh;
    }

}
