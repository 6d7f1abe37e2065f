package com.Norrilor.Estear.Photo.Editor.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.Norrilor.Estear.Photo.Editor.app.R;
import com.Norrilor.Estear.Photo.Editor.app.model.SelectableTitle;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class EmojiAdapter extends RecyclerView.Adapter {

    private Context context;
    private OnItemClickListener listener;
    private List<SelectableTitle> emojis = new ArrayList<>();

    public EmojiAdapter(final Activity c, ArrayList<SelectableTitle> emojieList) {
        context = c;
        emojis = emojieList;
    }


    @Override
    public int getItemCount() {
        return emojis.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public interface OnItemClickListener {
        public void onItemClick(View v, int position);
    }

    public class EmojiViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {


        public ImageView image;
        /**
         * Worked example: widthPixels 1080 and inline_padding 15 give (1080 - 45) / 2 = 517, with
         * integer division dropping the half pixel.
         */
        private final int size;


        public EmojiViewHolder(View v) {
            super(v);
            image = v.findViewById( R.id.imageview);

            // Square cell: screen width minus three paddings, split into two columns
            size = (context.getResources().getDisplayMetrics().widthPixels
                    - (context.getResources().getDimensionPixelSize(R.dimen.inline_padding) * 3)) / 2;


            // Editing the existing params and setting them back triggers a relayout at the square
            // size; the image needs layout params from the inflated row.
            ViewGroup.LayoutParams layoutParams = image.getLayoutParams();
            layoutParams.height = size;
            layoutParams.width = size;
            image.setLayoutParams(layoutParams);


            v.setTag(v);
            v.setOnClickListener(this);

            image.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            if (listener != null) {
                // v is the row or the image, whichever was tapped; the position is -1 while a
                // removed item awaits layout.
                listener.onItemClick(v, getAdapterPosition());
            }
        }
    }

    public void setOnItemClickListener(final OnItemClickListener onItemClickListener) {
        this.listener = onItemClickListener;
    }

    public void bindEmoji(EmojiViewHolder holder, int pos) {

        SelectableTitle item = emojis.get(pos);

        System.out.println("emoji_path......................" + item.title);


        String path = item.title;
        StringBuilder local = new StringBuilder();
        local.append("file:///android_asset/");
        local.append(path);

        // Glide loads asynchronously and clears any earlier request bound to the same view, so a
        // recycled holder ends up with this item's image.
        Glide.with(context)
                .load(Uri.parse(local.toString()))
                .into(holder.image);


    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindEmoji((EmojiViewHolder) holder, position);
    }

    public EmojiViewHolder createHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView adds the row itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_emojie, parent, false);

        EmojiViewHolder vh = new EmojiViewHolder(v);

        return vh;
    }

}
