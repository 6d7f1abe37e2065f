/*
 * Lists IdeaItem entries in a RecyclerView, each with a title and a Glide-loaded thumbnail. The
 * thumbnail comes from the item's URL, or from getImage() when that URL is absent. Rows come from
 * createHolder and are filled by bindIdea, and taps on the row, title or thumbnail all report the
 * adapter position to the listener. The list is the caller's object, held by reference.
 */
package com.Norrilor.Estear.Photo.Editor.app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.Norrilor.Estear.Photo.Editor.app.R;
import com.Norrilor.Estear.Photo.Editor.app.Idea.IdeaItem;
import com.bumptech.glide.Glide;

import java.util.List;

public class IdeaAdapter extends RecyclerView.Adapter {

    private Context context;
    private OnItemClickListener listener;
    private List<IdeaItem> ideas;

    public IdeaAdapter(final Context c, List<IdeaItem> moreAppsList) {
        context = c;
        ideas = moreAppsList;
    }


    @Override
    public int getItemCount() {
        return ideas.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public interface OnItemClickListener {
        public void onItemClick(View v, int position);
    }

    public class IdeaViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {


        public TextView title;
        public ImageView thumbnail;


        public IdeaViewHolder(View v) {
            super(v);
            title = v.findViewById(R.id.title);
            thumbnail = v.findViewById( R.id.thumbnail);
            v.setTag(v);
            v.setOnClickListener(this);
            title.setOnClickListener(this);
            thumbnail.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            if (listener != null) {
                // v tells the listener whether the row, title or thumbnail was tapped; the
                // position is -1 while a removed item awaits layout.
                listener.onItemClick(v, getAdapterPosition());
            }
        }
    }

    public void setOnItemClickListener(final OnItemClickListener onItemClickListener) {
        this.listener = onItemClickListener;
    }

    public void bindIdea(IdeaViewHolder holder, int pos) {

        IdeaItem item = ideas.get(pos);
        // Set on every bind, so a recycled row does not keep the previous title.
        holder.title.setText(item.getTitle());
        // A null or empty URL selects getImage(); any other value loads the URL.
        String imageurl = item.getImageUrl();
        try {
            // If a load throws, the catch loads getImageUrl again.
            if (imageurl == null || imageurl.equals("")) {
                // Glide.with ties the request to the context's lifecycle when that context is an
                // Activity.
                Glide.with((Context) context)
                        .load(item.getImage())
                        .into(holder.thumbnail);
            } else {
                Glide.with((Context) context)
                        .load(item.getImageUrl())
                        .into(holder.thumbnail);
            }
        } catch (Exception e) {
            // The exception goes to standard output only, before the retry below, which runs
            // outside any try.
            System.out.println("" + e.toString());
            Glide.with((Context) context)
                    .load(item.getImageUrl())
                    .into(holder.thumbnail);
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindIdea((IdeaViewHolder) holder, position);
    }

    public IdeaViewHolder createHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView attaches the row itself; parent supplies the
        // layout params.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_fmoreapp, parent, false);

        IdeaViewHolder vh = new IdeaViewHolder(v);

        return vh;
    }

}
